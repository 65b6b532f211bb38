/*
 * Shows a list of strings with one text row each. The list is kept by reference, and each row's
 * single TextView gets the string at its position.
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
 * 热门搜索词的适配器
 */
public class RecommendAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list_recommend;

	public RecommendAdapter(Context context, List<String> list_recommend) {
		inflater = LayoutInflater.from(context);
		this.list_recommend = list_recommend;
	}

	@Override
	public int getCount() {
		return list_recommend.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the string, so callers index list_recommend themselves.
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
			// With a null parent, the XML root's layout_ attributes are ignored and the containing
			// AdapterView supplies default layout params.
			convertView = inflater.inflate(R.layout.adapter_recommend, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_arName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(list_recommend.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
