/*
 * Lists education entries in the work-experience row layout and opens an editor for the tapped
 * one. Each row reuses adapter_common_exp, with school, major and degree placed in the name,
 * position and content slots. The edit area's listener passes the whole list and the chosen entry
 * to EduExpEditActivity, flagged as an edit rather than an addition, and starts it for a result
 * with request code 40.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.my.EduExpEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育经历Adapter
 */
public class EducationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Education> list_edu;
	private Activity context;

	public EducationAdapter(Activity context, List<Education> list_edu) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Held by reference and cast to ArrayList when the editor is opened, so callers must pass
		// an ArrayList.
		this.list_edu = list_edu;
	}

	@Override
	public int getCount() {
		return list_edu.size();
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
			convertView = inflater.inflate(R.layout.adapter_common_exp, null);

			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_ceTime);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_ceName);
			viewHolder.tvPosition = (TextView) convertView
					.findViewById(R.id.tv_cePosition);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_ceContent);
			viewHolder.llEdit = (LinearLayout) convertView
					.findViewById(R.id.ll_ceEdit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Education education = list_edu.get(position);
		// Period shown as start and end time joined by a hyphen.
		viewHolder.tvTime.setText(education.getStart_time() + "-"
				+ education.getEnd_time());
		viewHolder.tvName.setText(education.getSchool());
		viewHolder.tvPosition.setText(education.getMajor());
		viewHolder.tvContent.setText(education.getStage());
		// Rebound on each getView so a recycled row opens the entry now at this position; position
		// is final so the listener can capture it.
		viewHolder.llEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, EduExpEditActivity.class);
				 intent.putExtra("is_edu_add", false);
				 intent.putParcelableArrayListExtra("intent_edus",(ArrayList<Education>) list_edu);
				 intent.putExtra("edu", list_edu.get(position));
				 context.startActivityForResult(intent, 40);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvName;
		TextView tvPosition;
		TextView tvContent;
		LinearLayout llEdit;
	}
}
