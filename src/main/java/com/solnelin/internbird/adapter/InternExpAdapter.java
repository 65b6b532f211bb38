/*
 * Binds a list of internship experiences to rows of the shared experience layout, one row per
 * CommonExp. The list comes from the constructor and is held by reference, so getCount and getView
 * read whatever it holds when the list view asks. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, then fills fixed internship labels and the item's time span,
 * company, position and HTML-stripped content.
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

public class InternExpAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Held as passed in, not copied; it must be non-null because getCount calls size() on it.
	 */
	private List<CommonExp> list_inter_exp;
	
	public InternExpAdapter(Context ctx,List<CommonExp> list_inter_exp) {
		inflater = LayoutInflater.from(ctx);
		this.list_inter_exp = list_inter_exp;
	}
	
	@Override
	public int getCount() {
		return list_inter_exp.size();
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
		// Only a new row is inflated and has its seven text views looked up; the holder stored as
		// the tag lets recycled rows skip findViewById.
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
		// The same layout also serves the project and school adapters, so each adapter writes its
		// own labels on every bind: here company, position and content.
		ch.tvName.setText("实习公司：");
		ch.tvRole.setText("实习职位：");
		ch.tvOther.setText("实习内容：");
		CommonExp interExp = list_inter_exp.get(position);
		// Start and end are joined by a hyphen, e.g. "2016.07" and "2016.09" show as
		// "2016.07-2016.09".
		ch.tvTime.setText(interExp.getStartTime() + "-" + interExp.getEndTime());
		ch.tvNameContent.setText(interExp.getName());
		ch.tvRoleContent.setText(interExp.getRole());
		// Content is stored as HTML; fromHtml drops the tags and trim cuts the trailing line
		// breaks left by paragraph tags, e.g. "<p>Wrote tests</p>" shows as "Wrote tests".
		ch.tvOtherContent.setText(Html.fromHtml(interExp.getContent()).toString().trim());
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTime;
		TextView tvName,tvNameContent;
		TextView tvRole,tvRoleContent;
		TextView tvOther,tvOtherContent;
	}

}
