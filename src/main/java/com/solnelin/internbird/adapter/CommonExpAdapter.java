/*
 * Lists work-experience entries and opens an editor for the tapped one. getView fills a cached
 * adapter_common_exp row with the period, name, role and plain-text content of the entry at that
 * position, then rebinds the edit area's click listener. The listener sends int_exp, the whole
 * list and the chosen entry to CommonExpEditActivity and starts it for a result with request code
 * 40, so the hosting Activity receives the outcome in onActivityResult.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.my.CommonExpEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 简历：工作经验Adapter
 */
public class CommonExpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommonExp> list_common_exp;
	private Activity context;
	/**
	 * Passed through unchanged as the intent_exp extra; nothing else in this adapter reads it.
	 */
	private int int_exp;

	public CommonExpAdapter(Activity context, List<CommonExp> list_exp,
			int int_exp) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Kept by reference, so it must actually be an ArrayList: the click handler casts it to
		// one for putParcelableArrayListExtra.
		this.list_common_exp = list_exp;
		this.int_exp = int_exp;
	}

	@Override
	public int getCount() {
		return list_common_exp.size();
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

		CommonExp common_exp = list_common_exp.get(position);
		// Period shown as start and end joined by a hyphen, e.g. start A and end B give "A-B".
		viewHolder.tvTime.setText(common_exp.getStartTime() + "-"
				+ common_exp.getEndTime());
		viewHolder.tvName.setText(common_exp.getName());
		viewHolder.tvPosition.setText(common_exp.getRole());
		// Content is stored as HTML; fromHtml strips the tags and trim drops surrounding
		// whitespace such as trailing line breaks.
		viewHolder.tvContent.setText(Html.fromHtml(common_exp.getContent())
				.toString().trim());
		// A new listener is set on every bind, since a recycled row must edit the entry now at
		// this position, not the one it showed before.
		viewHolder.llEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CommonExpEditActivity.class);
				intent.putExtra("intent_exp", int_exp);
				intent.putExtra("is_exp_add", false);
				intent.putParcelableArrayListExtra("intent_common_exp",
						(ArrayList<CommonExp>) list_common_exp);
				// CommonExp implements Parcelable, so the entry goes in as a Parcelable extra.
				intent.putExtra("common_exp", list_common_exp.get(position));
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
