/*
 * Lists second-level job type names for the right side of job search. setRightList picks one group
 * with two indices, parentPos into the type list and leftPos into that type's sub_types, and the
 * rows are that group's group_values. getCount reads the list, so setRightList must run before the
 * list is shown. A tap reports all three indices through JobTypeRightCallback.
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

import java.util.List;

/**
 * 职位搜索右侧的二级搜索类型的适配器
 *
 */
public class JobStyleRightAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<JobType> list_jobType;
	private JobTypeRightCallback jtRightCallback;
	/**
	 * With leftPos, selects the group this adapter shows; both are read again on every count, bind
	 * and click.
	 */
	private int parentPos;
	private int leftPos;
	
	public JobStyleRightAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	} 

	public void setRightList(int parentPos,int leftPos,List<JobType> list_jobType) {
		this.parentPos = parentPos;
		this.leftPos = leftPos;
		this.list_jobType = list_jobType;
	}
	
	public void setJtRight(JobTypeRightCallback jtRightCallback) {
		this.jtRightCallback = jtRightCallback;
	}
	
	@Override
	public int getCount() {
		// Count is the size of list_jobType[parentPos].sub_types[leftPos].group_values, e.g.
		// parentPos 1 and leftPos 0 count the values of the first sub type of the second type.
		return list_jobType.get(parentPos).getSub_types().get(leftPos).getGroup_values().size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_right, null);
			viewHolder.tvRight = (TextView) convertView.findViewById(R.id.tv_rRight);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvRight.setText(list_jobType.get(parentPos).getSub_types().get(leftPos).getGroup_values().get(position).getSub_type_name());
		//设置赋值
		viewHolder.tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// parentPos and leftPos are read at click time, so a later setRightList changes
				// what already bound rows report alongside their captured position.
				jtRightCallback.setJtRight(parentPos, leftPos, position);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tvRight;
	}
	
	public interface JobTypeRightCallback{
		public void setJtRight(int parentPos,int leftPos,int rightPos);
	}

}
