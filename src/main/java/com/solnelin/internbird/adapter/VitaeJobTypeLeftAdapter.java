/*
 * Lists the top-level job categories for the resume editor, one row per JobType showing its parent
 * type name. Two separate marks are drawn: the row at bgPos gets a white background, and any
 * category whose isIs_parent_select is true gets green text. A row can therefore be current,
 * selected, both or neither. setLeftData and setLeftBgColor only store values, and the caller
 * refreshes the list.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.JobType;

import java.util.List;

/**
 * 简历职位类别左侧（一级类别）的适配器
 */
public class VitaeJobTypeLeftAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<JobType> list_job_type;
	/**
	 * The highlighted row, i.e. the category shown on the right.
	 */
	private int bgPos;

	public VitaeJobTypeLeftAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Must be called before the adapter is attached, since getCount reads the list directly.
	 */
	public void setLeftData(List<JobType> list_job_type) {
		this.list_job_type = list_job_type;
	}

	/**
	 * bgPos starts at 0, so the first category is white until this is called.
	 */
	public void setLeftBgColor(int bgPos) {
		this.bgPos = bgPos;
	}

	@Override
	public int getCount() {
		return list_job_type.size();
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
			convertView = inflater.inflate(R.layout.adapter_left, null);
			viewHolder.tvLeft = (TextView) convertView.findViewById(R.id.tv_lLeft);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Background and text color are set in both branches below, so a recycled row never keeps
		// the colors of its previous position.
		JobType jobType = list_job_type.get(position);
		viewHolder.tvLeft.setText(jobType.getParent_type_name());
		// 当前类别白底，其余灰底
		if (position == bgPos) {
			viewHolder.tvLeft.setBackgroundColor(Color.WHITE);
		} else {
			viewHolder.tvLeft.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
		// 有已选职位的类别绿字
		if (jobType.isIs_parent_select()) {
			viewHolder.tvLeft.setTextColor(context.getResources().getColor(R.color.font_green));
		} else {
			viewHolder.tvLeft.setTextColor(context.getResources().getColor(R.color.font_big_black));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvLeft;
	}
}
