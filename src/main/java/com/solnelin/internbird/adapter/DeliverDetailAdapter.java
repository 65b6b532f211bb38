/*
 * Renders the timeline of one job delivery as rows with a connecting line, a time stamp, a content
 * text and a status icon. The status given at construction and each row's position together choose
 * which icon is drawn, bright for the current step and gray for earlier ones. setDeliverData must
 * supply the list before the view asks for a count.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.DeliverDetail;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

public class DeliverDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DeliverDetail> list_deliver;
	/**
	 * Fixed for the adapter's lifetime; it decides the icon set in getView, and values other than
	 * 1 to 4 set no icon.
	 */
	private int status;

	public DeliverDetailAdapter(Context context, int status) {
		this.inflater = LayoutInflater.from(context);
		this.status = status;
	}

	public void setDeliverData(List<DeliverDetail> list_deliver) {
		this.list_deliver = list_deliver;
	}

	@Override
	public int getCount() {
		return list_deliver.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_deliver_detail, null);
			viewHolder.vLine = view.findViewById(R.id.v_ddLine);
			viewHolder.ivImg = (ImageView) view.findViewById(R.id.iv_ddImg);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_ddTime);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_ddContent);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();

		}
		// 最后一项不显示连接线
		if(position == list_deliver.size()-1){
			viewHolder.vLine.setVisibility(View.GONE);
		}else{
			viewHolder.vLine.setVisibility(View.VISIBLE);
		}
		DeliverDetail deliver = list_deliver.get(position);
		// Formats the item's update time as month.day hour:minute through VerifyUtil.timeToStr.
		viewHolder.tvTime.setText(VerifyUtil.timeToStr(deliver.getUpdate_time(), "MM.dd HH:mm"));
		viewHolder.tvContent.setText(deliver.getContent());

		// Status 1 makes every row bright; otherwise only row 0 is bright and later rows are gray.
		switch (status) {
			case 1:
				viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_success_bright);
				break;
			case 2:
				switch (position) {
					case 0:
						viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_look_bright);
						break;
					case 1:
						viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_success_gray);
						break;
				}
				break;
			case 3:
				switch (position) {
					case 0:
						// The first row's icon depends on its text: exactly "收到面试邀请" picks the
						// inform icon, and any other text picks the addition icon.
						if(deliver.getContent().equals("收到面试邀请")){
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_inform_bright);
						}else{
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_addition_bright);
						}
						break;
					case 1:
						viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_look_gray);
						break;
					case 2:
						viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_success_gray);
						break;
				}
				break;
			case 4:
				// A two-item timeline leaves out the middle step, so row 1 gets the gray success
				// icon instead of the gray look icon.
				if(list_deliver.size() == 2){
					switch (position) {
						case 0:
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_unright_bright);
							break;
						case 1:
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_success_gray);
							break;
					}
				}else {
					switch (position) {
						case 0:
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_unright_bright);
							break;
						case 1:
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_look_gray);
							break;
						case 2:
							viewHolder.ivImg.setImageResource(R.drawable.delivery_iv_success_gray);
							break;
					}
				}
				break;

		}
		return view;
	}

	class ViewHolder {
		View vLine;
		ImageView ivImg;
		TextView tvTime, tvContent;
	}
}
