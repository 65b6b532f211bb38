/*
 * Binds project experiences to rows of the shared experience layout, setting project-name,
 * project-role and work-content labels beside each CommonExp's values. The list is passed to the
 * constructor and held by reference, so getCount and getView read its current contents. Recycled
 * rows reuse the ViewHolder stored in their tag instead of looking their views up again.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.CommonExp;

import java.util.List;

public class ProjectExpAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Must be non-null, since getCount calls size() on it.
	 */
	private List<CommonExp> list_project_exp;
	
	public ProjectExpAdapter(Context ctx,List<CommonExp> list_project_exp) {
		inflater = LayoutInflater.from(ctx);
		this.list_project_exp = list_project_exp;
	}
	
	@Override
	public int getCount() {
		return list_project_exp.size();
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
		ViewHolder ch = null;
		// Only a new row is inflated and has its views looked up; later binds take them from the
		// tag.
		if (convertView == null) {
			ch = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_vitae_public, null);
			ch.tvTime = (TextView)convertView.findViewById(R.id.tv_pExpTime);
			ch.tvName = (TextView)convertView.findViewById(R.id.tv_pExpName);
			ch.tvNameContent = (TextView)convertView.findViewById(R.id.tv_pExpNameContent);
			ch.tvRole = (TextView)convertView.findViewById(R.id.tv_pExpRole);
			ch.tvRoleContent = (TextView)convertView.findViewById(R.id.tv_pExpRoleContent);
			ch.tvOther = (TextView)convertView.findViewById(R.id.tv_pExpOther);
			ch.tvOtherContent = (TextView)convertView.findViewById(R.id.tv_pExpOtherContent);
			convertView.setTag(ch);
		}else {
			ch = (ViewHolder) convertView.getTag();
		}
		CommonExp project_exp = list_project_exp.get(position);
		// The same layout serves internship and school experience with different wording, so the
		// labels are written on every bind.
		ch.tvName.setText("项目名称：");
		ch.tvRole.setText("项目角色：");
		ch.tvOther.setText("工作内容：");
		// Start and end are joined with a hyphen, e.g. "2015.03" and "2015.06" give
		// "2015.03-2015.06".
		ch.tvTime.setText(project_exp.getStartTime() + "-" + project_exp.getEndTime());
		ch.tvNameContent.setText(project_exp.getName());
		ch.tvRoleContent.setText(project_exp.getRole());
		// fromHtml turns the stored HTML into plain text and trim cuts the trailing line breaks
		// that paragraph tags leave, e.g. "<p>Led UI</p>" becomes "Led UI".
		ch.tvOtherContent.setText(Html.fromHtml(project_exp.getContent()).toString().trim());
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTime;
		TextView tvName,tvNameContent;
		TextView tvRole,tvRoleContent;
		TextView tvOther,tvOtherContent;
	}
}
