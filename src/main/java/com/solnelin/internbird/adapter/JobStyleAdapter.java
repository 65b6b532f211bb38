/*
 * Lists first-level job types for the left side of job search, one row per JobType showing its
 * parent type name. A tap on a row's layout is reported through JobTypeCallBack with that row's
 * position, so setJobTypeCallback must be called before any row can be tapped. Each bind also
 * decides whether the row's divider line is drawn, hiding it on the final row or final two rows
 * depending on whether the type count is odd or even.
 */
package com.solnelin.internbird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.JobType;

import java.util.List;

/**
 * 职位搜索左侧的一级搜索类型的适配器
 *
 */
public class JobStyleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<JobType> list_jobType;
	/**
	 * Receives the tapped position; null until setJobTypeCallback is called.
	 */
	private JobTypeCallBack jobTypeCallBack;

	public JobStyleAdapter(Context context, List<JobType> list_jobType) {
		inflater = LayoutInflater.from(context);
		this.list_jobType = list_jobType;
	}

	public void setJobTypeCallback(JobTypeCallBack callBack) {
		this.jobTypeCallBack = callBack;
	}

	@Override
	public int getCount() {
		return list_jobType.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent raises a lint warning, which this annotation silences.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_job_type, null);
			viewHolder.llName = (LinearLayout) convertView.findViewById(R.id.ll_jtName);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_jtName);
			viewHolder.vLine = convertView.findViewById(R.id.v_jtLine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(list_jobType.get(position).getParent_type_name());
		// 复用的视图需先恢复分隔线
		viewHolder.vLine.setVisibility(View.VISIBLE);
		// With an odd count only the last row hides its line; with an even count the last two do,
		// e.g. 5 types hide row 4, and 6 types hide rows 4 and 5.
		if (list_jobType.size() % 2 != 0) {
			if (position == list_jobType.size() - 1) {
				viewHolder.vLine.setVisibility(View.INVISIBLE);
			}
		} else {
			if (position == list_jobType.size() - 1 || position == list_jobType.size() - 2) {
				viewHolder.vLine.setVisibility(View.INVISIBLE);
			}
		}
		// 设置类型被点击的点击事件
		viewHolder.llName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on each bind, so the captured final position always
				// matches the item the row shows now, even after recycling.
				jobTypeCallBack.setTypePos(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout llName;
		TextView tvName;
		View vLine;
	}

	/**
	 * Implemented by the host to learn which first-level type was tapped.
	 */
	public interface JobTypeCallBack {
		public void setTypePos(int position);
	}

}
