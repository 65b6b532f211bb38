/*
 * Shows education entries in an ExpandableListView whose group headers take no space, so each
 * entry appears as four plain rows: a dotted row with the study period, then school, degree and
 * major. An empty list still yields one group, so the three labelled rows appear with no values.
 * Children inflate the shared adapter_vitae_common layout with a ViewHolder cached in the tag.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Education;

import java.util.List;

public class EduLVAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Education> list_edu;

	public EduLVAdapter(Context context, List<Education> list_edu) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list_edu = list_edu;
	}

	@Override
	public int getGroupCount() {
		// With no entries one group is still reported, e.g. 0 entries give 1 group of 4 rows and 2
		// entries give 2 groups, 8 rows; getChildView then avoids indexing the empty list.
		if (list_edu.size() == 0)
			return 1;
		return list_edu.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has four children, matching the four cases in getChildView.
		return 4;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new zero-height TextView is returned for every group, so the header takes no space and
		// convertView is never reused.
		TextView tv = new TextView(context);
		tv.setHeight(0);
		return tv;
	}

	class ViewHolder {
		ImageView ivDot;
		TextView tvName;
		TextView tvContent;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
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
		// Stays null when the list is empty; every case checks the list size before reading it.
		Education education = null;
		if (list_edu.size() != 0)
			education = list_edu.get(groupPosition);
		switch (childPosition) {
		case 0:
			// Only the period row shows the dot, and only when there is a real entry.
			if (list_edu.size() == 0)
				viewHolder.ivDot.setVisibility(View.INVISIBLE);
			else
				viewHolder.ivDot.setVisibility(View.VISIBLE);
			if (list_edu.size() != 0) {
				viewHolder.tvName.setText(education.getStart_time() + "-"
						+ education.getEnd_time());
				// The period goes in the label view and the value view is cleared, since a
				// recycled row may still hold a school, degree or major.
				viewHolder.tvContent.setText("");
			}
			break;
		case 1:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("学校名称：");
			if (list_edu.size() != 0) {
				viewHolder.tvContent.setText(education.getSchool());
			}
			break;
		case 2:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("学        历：");
			if (list_edu.size() != 0) {
				viewHolder.tvContent.setText(education.getStage());
			}
			break;
		case 3:
			viewHolder.ivDot.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("专业名称：");
			if (list_edu.size() != 0) {
				viewHolder.tvContent.setText(education.getMajor());
			}
			break;

		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable, so the list does not treat them as clickable items.
		return false;
	}
}
