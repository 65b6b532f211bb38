/*
 * Feeds an auto-complete search box from a list of suggestion strings supplied with setAutoList.
 * Its filter does not narrow anything: performFiltering hands back the whole current list whatever
 * the typed constraint, and publishResults stores it and refreshes the view. setAutoList must be
 * called before the view asks for a count or a row, because both read the list directly.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solnelin.internbird.R;

import java.util.List;

/**
 * 搜索框的自动补全适配器
 */

public class AutoCompleteSearchAdapter extends BaseAdapter implements
		Filterable {

	private LayoutInflater inflater;
	private List<String> mAutoList;// 自动补全数据源
	private AutoSearchFilter autoSearchFilter;

	public AutoCompleteSearchAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setAutoList(List<String> mAutoList) {
		this.mAutoList = mAutoList;
	}

	@Override
	public int getCount() {
		// Reads mAutoList directly, so it depends on setAutoList having been called with a
		// non-null list.
		return mAutoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAutoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_auto_complete_search, null);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 初始化时需判断容器是否为空
		if (mAutoList.size() != 0) {
			holder.tvContent.setText(mAutoList.get(position));
		}
		return view;
	}

	class ViewHolder {
		TextView tvContent;
	}

	@Override
	public Filter getFilter() {
		// Creates the filter lazily and reuses the same instance on later calls.
		if (autoSearchFilter == null) {
			autoSearchFilter = new AutoSearchFilter();
		}
		return autoSearchFilter;
	}

	/**
	 * 自定义过滤类
	 */
	private class AutoSearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// The constraint is never consulted, so every query yields the full list and its size.
			filterResults.values = mAutoList;
			filterResults.count = mAutoList.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			mAutoList = (List<String>) results.values;

			// A non-empty result refreshes the rows; an empty one tells the view the data set is
			// no longer valid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
