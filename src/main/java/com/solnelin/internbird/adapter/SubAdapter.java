/*
 * Shows the entries of a fixed String array as single text rows. getItem and getItemId return the
 * position, so the caller maps a tap back to array_sub itself.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;

/**
 * 订阅条件（学历、日薪、每周天数）单选列表的适配器
 */
public class SubAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference. The row count is its length, so an empty array gives an empty list.
	 */
	private String[] array_sub;

	public SubAdapter(Context context, String[] array_sub) {
		inflater = LayoutInflater.from(context);
		this.array_sub = array_sub;
	}

	@Override
	public int getCount() {
		return array_sub.length;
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
			convertView = inflater.inflate(R.layout.adapter_sub, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_subName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(array_sub[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
