/*
 * Shows a fixed list of five message categories, each with an icon and a name taken by position
 * from parallel arrays. The matching Msg from the list given to setMessageNum decides whether the
 * row shows its latest message, date and unread dot, or a placeholder. Rows are recycled through a
 * ViewHolder kept in the view tag.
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
import com.solnelin.internbird.bean.Msg;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	
	//每类消息的最新一条
	private List<Msg> list_msg;
	
	private LayoutInflater inflater;
	public MessageAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
	}
	public void setMessageNum(List<Msg> list_msg){
		this.list_msg = list_msg;
	}
	/**
	 * Indexed by row position together with imgs; both hold five entries, in the same order as the
	 * categories in list_msg.
	 */
	private String[] names = {"求职动态","快招邀约","来访记录","校园君","外网投递"};
	private int[]  imgs = {R.drawable.message_iv_job,R.drawable.message_iv_quick,R.drawable.message_iv_visit,
			R.drawable.message_iv_notice,R.drawable.message_iv_out};
	@Override
	public int getCount() {
		// The row count is fixed at five, so list_msg must hold at least five entries in category
		// order or get throws.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_message, null);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_mIcon);
			viewHolder.ivDot = (ImageView) convertView.findViewById(R.id.iv_mDot);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_mName);
			viewHolder.tvTime  = (TextView) convertView.findViewById(R.id.tv_mTime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_mContent);
			viewHolder.vLine = convertView.findViewById(R.id.view_mLine);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.ivIcon.setImageResource(imgs[position]);
		viewHolder.tvName.setText(names[position]);
		
		// A nonzero count shows the dot, the latest text and its date formatted as year.month.day.
		// Otherwise both are hidden and a "no new messages" text is shown.
		if(list_msg.get(position).getCount()!= 0){
			viewHolder.ivDot.setVisibility(View.VISIBLE);
			viewHolder.tvTime.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setText(list_msg.get(position).getMsg());
			
			viewHolder.tvTime.setText(VerifyUtil.timeToStr(list_msg.get(position).getTime(),"yyyy.MM.dd"));
		}else{
			viewHolder.ivDot.setVisibility(View.GONE);
			viewHolder.tvTime.setVisibility(View.GONE);
			viewHolder.tvContent.setText("暂无新消息");
		}
		// Only the last row hides its divider; the else branch restores it, since the view may be
		// recycled from the last row.
		if(position == 4){
			viewHolder.vLine.setVisibility(View.GONE);
		}else{
			viewHolder.vLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	class ViewHolder{
		ImageView ivIcon,ivDot;
		TextView tvName,tvTime,tvContent;
		View vLine;
		
	}

}
