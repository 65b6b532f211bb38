/*
 * Lists the sub types of one job category for the resume editor. The rows are the SubTypes of the
 * JobType at leftPos, and each one is green when isIs_group_select is true. setRightData supplies
 * the list and the category, and setRightLeftPos switches category without replacing the list;
 * neither refreshes the view, so the caller must call notifyDataSetChanged.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubTypes;

import java.util.List;

/**
 * 简历职位类别右侧（细分职位）的适配器，选中的职位绿字
 */
public class VitaeJobTypeRightAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<JobType> list_job_type;
	/**
	 * The rows are list_job_type[leftPos].sub_types.
	 */
	private int leftPos;

	public VitaeJobTypeRightAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Must be called before the adapter is attached, since getCount walks the list with leftPos.
	 */
	public void setRightData(List<JobType> list_job_type, int leftPos) {
		this.list_job_type = list_job_type;
		this.leftPos = leftPos;
	}

	public void setRightLeftPos(int leftPos) {
		this.leftPos = leftPos;
	}

	@Override
	public int getCount() {
		// leftPos must index list_job_type. For example, leftPos 0 gives as many rows as the first
		// category has sub types.
		return list_job_type.get(leftPos).getSub_types().size();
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
			convertView = inflater.inflate(R.layout.adapter_vitae_job_type_right, null);
			viewHolder.tvRight = (TextView) convertView.findViewById(R.id.tv_vjtRight);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SubTypes subTypes = list_job_type.get(leftPos).getSub_types().get(position);
		viewHolder.tvRight.setText(subTypes.getGroup_name());
		// The color is set in both branches, so a recycled row does not keep green from another
		// sub type.
		if (subTypes.isIs_group_select()) {
			viewHolder.tvRight.setTextColor(context.getResources().getColor(R.color.font_green));
		} else {
			viewHolder.tvRight.setTextColor(context.getResources().getColor(R.color.font_big_black));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvRight;
	}
}
