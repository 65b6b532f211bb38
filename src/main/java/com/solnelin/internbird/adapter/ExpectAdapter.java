/*
 * Renders a fixed six-row block of job-seeking preferences from one InternExpect: position,
 * position type, city, daily pay, days per week and months of internship. Each row uses the
 * adapter_vitae_common layout with a cached ViewHolder and a hidden bullet. The last three rows
 * turn stored codes into display labels through nested switches.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.InternExpect;

/**
 * 简历：求职意向Adapter
 */
public class ExpectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private InternExpect intern;

	public ExpectAdapter(Context context,InternExpect intern) {
		inflater = LayoutInflater.from(context);
		this.intern = intern;
	}

	@Override
	public int getCount() {
		// Six rows, one per case in getView, positions 0 to 5.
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
			viewHolder.tvName.setText("职        位：");
			viewHolder.tvContent.setText(intern.getPosition());
			break;
		case 1:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("职位类型：");
			// The position name wins when it is non-empty; TextUtils.isEmpty treats null as empty,
			// so a null name falls back to the position type.
			if (!TextUtils.isEmpty(intern.getPosition_name()))
				viewHolder.tvContent.setText(intern.getPosition_name());
			else
				viewHolder.tvContent.setText(intern.getPosition_type());
			break;
		case 2:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("地        点：");
			viewHolder.tvContent.setText(intern.getCity());
			break;
		case 3:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("日        薪：");
			// The minimum daily pay selects a range label: 0 means no limit, 1 gives "0-50", 50
			// gives "50-100", and so on up to 500, shown as 500 and above. Any other value sets no
			// text.
			switch (intern.getMin_payment()) {
			case 0:
				Log.e("", "intern:" + intern.getMin_payment());
				viewHolder.tvContent.setText("不限");
				break;
			case 1:
				viewHolder.tvContent.setText("0-50");
				break;
			case 50:
				viewHolder.tvContent.setText("50-100");
				break;
			case 100:
				viewHolder.tvContent.setText("100-200");
				break;
			case 200:
				viewHolder.tvContent.setText("200-500");
				break;
			case 500:
				viewHolder.tvContent.setText("500以上");
				break;
			}
			break;
		case 4:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("每周实习：");
			// Days-type codes 1 to 5 map to 1-2, 3, 4, 5 and 6-7 days per week; other codes set no
			// text.
			switch (intern.getDays_type()) {
			case 1:
				viewHolder.tvContent.setText("1-2天");
				break;
			case 2:
				viewHolder.tvContent.setText("3天");
				break;
			case 3:
				viewHolder.tvContent.setText("4天");
				break;
			case 4:
				viewHolder.tvContent.setText("5天");
				break;
			case 5:
				viewHolder.tvContent.setText("6-7天");
				break;
			}
			break;
		case 5:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("实习月数：");
			// Duration codes 1 to 4 map to one, two, three and more than three months; other codes
			// set no text.
			switch (intern.getDur_type()) {
				case 1:
					viewHolder.tvContent.setText("一个月");
					break;
				case 2:
					viewHolder.tvContent.setText("两个月");
					break;
				case 3:
					viewHolder.tvContent.setText("三个月");
					break;
				case 4:
					viewHolder.tvContent.setText("三个月以上");
					break;
			}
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
