/*
 * Shows the strings of a list as one text row each for a pop-up of search options. getItem and
 * getItemId both return the position, so a tap is resolved by indexing the same list.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;

import java.util.List;

/**
 * 搜索条件弹出框的适配器
 */
public class SearchPopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> datas;

	public SearchPopAdapter(Context context, List<String> datas) {
		inflater = LayoutInflater.from(context);
		// Kept by reference. Changing the caller's list and then calling notifyDataSetChanged
		// updates the rows.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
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
		// A recycled row keeps its holder in the view tag, so findViewById runs only when the row
		// is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_pop_search, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_psName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(datas.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
