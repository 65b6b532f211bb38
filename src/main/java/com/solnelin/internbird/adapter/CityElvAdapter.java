/*
 * Backs an ExpandableListView of cities. Each CityHelper is a group whose header shows its label
 * and whose single child row is a grid of that group's City objects. Tapping a city in a grid puts
 * that City in the result intent under "intent_city", sets result code 10 on the hosting activity
 * and pops it from MyActivityManager. Group and child lookups return null and all ids are 0, so
 * everything works by position, and the CityHelper list is kept by reference and read on every
 * bind.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.CityHelper;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.widget.WithScrollGridView;

import java.util.List;

/**
 * 城市列表：每组一个标题（热门城市或首字母），组下一个城市网格。点击城市以结果码10和
 * "intent_city" 返回该城市并关闭页面。
 */
public class CityElvAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<CityHelper> list_cityHelper;

	/**
	 * An Activity rather than a plain Context is needed, because a city tap calls setResult on it
	 * and closes it.
	 */
	public CityElvAdapter(Activity context, List<CityHelper> list_cityHelper) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list_cityHelper = list_cityHelper;
	}

	@Override
	public int getGroupCount() {
		return list_cityHelper.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the grid of that group's cities.
		return 1;
	}

	/**
	 * Callers that need group data must index list_cityHelper themselves.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * With every id 0 and hasStableIds false, the list cannot tell rows apart by id.
	 */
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
		GroupHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			// Inflated with a null parent, so the layout_ attributes of the XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.adapter_city_group, null);
			groupHolder.tvGroup = (TextView) convertView
					.findViewById(R.id.tv_acGroup);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.tvGroup.setText(list_cityHelper.get(groupPosition).getStr());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_city, null);
			viewHolder.wsgvCity = (WithScrollGridView) convertView
					.findViewById(R.id.wsgv_acCity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// final so that the click listener below keeps this group's list. For example, after
		// binding group 2, a tap at grid position 0 returns group 2's first city.
		final List<City> list_city = list_cityHelper.get(groupPosition).getCity_list();
		// A new CityGridAdapter is made on each bind, so the grid matches its group even when the
		// row view is recycled from another group.
		viewHolder.wsgvCity.setAdapter(new CityGridAdapter(list_city));
		// A new listener on every bind, so a recycled grid returns the cities of its current group.
		viewHolder.wsgvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// putExtra compiles here only because City is Parcelable or Serializable.
				intent.putExtra("intent_city", list_city.get(position));
				// The caller reads result code 10 and the "intent_city" extra.
				context.setResult(10, intent);
				// Popping the activity ends it, which delivers the result set just above to the
				// caller.
				MyActivityManager.getInstance().popOneActivity(context);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The grid inside the row takes the taps.
		return false;
	}

	class GroupHolder {
		TextView tvGroup;
	}

	class ViewHolder {
		WithScrollGridView wsgvCity;
	}

	/**
	 * 一组城市的网格适配器
	 */
	class CityGridAdapter extends BaseAdapter {
		/**
		 * The group's city list, shared by reference with its CityHelper.
		 */
		private List<City> list_city;

		CityGridAdapter(List<City> list_city) {
			this.list_city = list_city;
		}

		@Override
		public int getCount() {
			return list_city.size();
		}

		/**
		 * Returns the position rather than a City; the click listener in getChildView reads
		 * list_city itself.
		 */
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
			GridHolder gridHolder = null;
			if (convertView == null) {
				gridHolder = new GridHolder();
				convertView = inflater.inflate(R.layout.adapter_city_gridview, null);
				gridHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_acgName);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}
			gridHolder.tvName.setText(list_city.get(position).getCity_name());
			return convertView;
		}
	}

	class GridHolder {
		TextView tvName;
	}
}
