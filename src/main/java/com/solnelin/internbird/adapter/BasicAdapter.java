/*
 * Renders a fixed six-row block of personal details from one BasicInfo: name, gender, birth date,
 * native place, phone and email. Each row inflates the shared adapter_vitae_common layout and
 * caches its views in a ViewHolder stored as the row's tag. getView picks the label and value by
 * position, and the bullet image is hidden on every row.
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
import com.solnelin.internbird.bean.BasicInfo;
import com.solnelin.internbird.util.VerifyUtil;

/**
 * 简历：个人信息Adapter
 */
public class BasicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Read on every getView call, so the rows show whatever the record holds when the list
	 * redraws.
	 */
	private BasicInfo info;

	public BasicAdapter(Context context, BasicInfo info) {
		inflater = LayoutInflater.from(context);
		this.info = info;
	}

	@Override
	public int getCount() {
		// Fixed at six because getView has one case per field, positions 0 to 5.
		return 6;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_vitae_common, null);

			viewHolder.ivDot = (ImageView) convertView
					.findViewById(R.id.iv_eDot);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_eName);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_eContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		switch (position) {
		case 0:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("姓        名：");
			viewHolder.tvContent.setText(info.getName());
			break;
		case 1:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("性        别：");
			// Only 0 (female) and 1 (male) are mapped; any other value leaves the content text as
			// it was.
			if (info.getMale() == 0)
				viewHolder.tvContent.setText("女");
			else if (info.getMale() == 1)
				viewHolder.tvContent.setText("男");
			break;
		case 2:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("出生日期：");
			// A birthday of 0 is treated as unset and nothing is formatted; otherwise
			// VerifyUtil.dateChangeStr turns the stored number into display text.
			if (info.getBirthday() != 0)
				viewHolder.tvContent.setText(VerifyUtil.dateChangeStr(info
						.getBirthday()));
			break;
		case 3:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("籍        贯：");
			viewHolder.tvContent.setText(info.getAddress());
			break;
		case 4:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("电        话：");
			viewHolder.tvContent.setText(info.getPhone());
			break;
		case 5:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("邮        箱：");
			viewHolder.tvContent.setText(info.getEmail());
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivDot;
		TextView tvName;
		TextView tvContent;
	}
}
