/*
 * Lists the second-level groups of one job type in a left-hand column. The rows are the sub_types
 * of the JobType at parentPos, and the row at colorPos is drawn highlighted. Callers give the list
 * and parent index through setLeftList and move the highlight with setColor; neither call
 * refreshes the view, so notifyDataSetChanged has to follow before the change shows.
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
 * 职位搜索左侧的二级搜索类型（分组）的适配器
 *
 */
public class JobStyleLeftAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<JobType> list_jobType;
	/**
	 * The rows are list_jobType[parentPos].sub_types; colorPos is the highlighted row.
	 */
	private int parentPos;
	/**
	 * Starts at 0, so the first row is highlighted until setColor is called.
	 */
	private int colorPos;

	public JobStyleLeftAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Must be called before the adapter is attached, because getCount walks the list with
	 * parentPos.
	 */
	public void setLeftList(int parentPos, List<JobType> list_jobType) {
		this.parentPos = parentPos;
		this.list_jobType = list_jobType;
	}

	public void setColor(int colorPos) {
		this.colorPos = colorPos;
	}

	@Override
	public int getCount() {
		// parentPos must be a valid index into list_jobType. With parentPos 2, the count is the
		// size of the third type's sub_types.
		return list_jobType.get(parentPos).getSub_types().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the sub type; callers index the list themselves.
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
		// Both color branches below set background and text, so a recycled row never keeps the
		// colors of its previous position.
		viewHolder.tvLeft.setText(list_jobType.get(parentPos).getSub_types().get(position).getGroup_name());
		// 选中的分组白底绿字，其余灰底黑字
		if (position == colorPos) {
			viewHolder.tvLeft.setBackgroundColor(Color.WHITE);
			viewHolder.tvLeft.setTextColor(context.getResources().getColor(R.color.font_green));
		} else {
			viewHolder.tvLeft.setBackgroundColor(Color.parseColor("#F0F0F0"));
			viewHolder.tvLeft.setTextColor(context.getResources().getColor(R.color.font_big_black));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvLeft;
	}

}
