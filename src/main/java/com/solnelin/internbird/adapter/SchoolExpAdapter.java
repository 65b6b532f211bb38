/*
 * Binds school experiences to rows of the shared experience layout, labelling each row with
 * experience name, role and content next to the CommonExp's values. The list given to the
 * constructor is held by reference and read on each getCount and getView call. Recycled rows keep
 * their ViewHolder in the view tag, so lookups happen only when a row is first inflated.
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

public class SchoolExpAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Must be non-null, since getCount calls size() on it.
	 */
	private List<CommonExp> list_school_exp;
	
	public SchoolExpAdapter(Context ctx,List<CommonExp> list_school_exp) {
		inflater = LayoutInflater.from(ctx);
		this.list_school_exp = list_school_exp;
	}
	
	@Override
	public int getCount() {
		return list_school_exp.size();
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
		// A new row is inflated and its seven text views are found once; recycled rows reuse them
		// from the tag.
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
		// Labels are written on each bind because the layout is shared with the internship and
		// project adapters, which use their own wording.
		ch.tvName.setText("经历名称：");
		ch.tvRole.setText("经历角色：");
		ch.tvOther.setText("经历内容：");
		CommonExp school_exp = list_school_exp.get(position);
		// Start and end are joined with a hyphen, e.g. "2014.09" and "2015.06" give
		// "2014.09-2015.06".
		ch.tvTime.setText(school_exp.getStartTime() + "-" + school_exp.getEndTime());
		ch.tvNameContent.setText(school_exp.getName());
		ch.tvRoleContent.setText(school_exp.getRole());
		// The stored HTML is reduced to text by fromHtml, and trim drops surrounding whitespace
		// such as the newlines after a closing paragraph tag, e.g. "<p>Club lead</p>" shows as
		// "Club lead".
		ch.tvOtherContent.setText(Html.fromHtml(school_exp.getContent()).toString().trim());
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTime;
		TextView tvName,tvNameContent;
		TextView tvRole,tvRoleContent;
		TextView tvOther,tvOtherContent;
	}
}
