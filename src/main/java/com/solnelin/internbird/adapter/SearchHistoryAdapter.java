/*
 * Binds each search history string to a reusable row and passes a row's index to the callback when
 * its delete area is tapped. Recycled rows keep their ViewHolder in the view tag. setHistoryList
 * must be called before the list is shown, as getCount and getView read that list.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;

import java.util.List;

/**
 * 搜索历史的适配器，每行可单独删除
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list_history;
	/**
	 * Must be set before a row's delete button is tapped, because the click handler calls it
	 * directly.
	 */
	private SearchHistoryCallback historyCallback;

	public SearchHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setHistoryList(List<String> list_history) {
		this.list_history = list_history;
	}

	public void setHistoryPos(SearchHistoryCallback historyCallback) {
		this.historyCallback = historyCallback;
	}

	@Override
	public int getCount() {
		return list_history.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the text; callers look the string up in their own list.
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
			convertView = inflater.inflate(R.layout.adapter_search_history, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_shName);
			viewHolder.llClear = (LinearLayout) convertView.findViewById(R.id.ll_shClear);
			// The tag keeps the holder so a recycled row skips findViewById in the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(list_history.get(position));
		// 删除该条搜索历史；点击行的其他位置仍由列表的 item 点击处理
		viewHolder.llClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on every bind, so a recycled row reports its current
				// position, not the one it was built for.
				historyCallback.setHistoryPos(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		LinearLayout llClear;
	}

	/**
	 * Receives the index of the history entry to delete.
	 */
	public interface SearchHistoryCallback {
		void setHistoryPos(int pos);
	}
}
