/*
 * Fills the right-hand city column of a place picker. The rows are the cities of the Province at
 * provincePos in a shared province list. setCityList gives the list and starting province,
 * setProvince switches province, and setPlace registers the callback that a tapped city reports to
 * as (province index, city index). None of the setters refreshes the view, so the caller must call
 * notifyDataSetChanged after switching province.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Province;

import java.util.List;

/**
 * 地点弹出框右侧的城市列表适配器
 *
 */
public class PlaceCityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Province> list_province;
	private PlaceCityCallback placeCityCallback;
	/**
	 * The rows are the cities of list_province[provincePos].
	 */
	private int provincePos;

	public PlaceCityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Must be called before the adapter is attached, since getCount reads list_province without a
	 * null check. The list is kept by reference.
	 */
	public void setCityList(List<Province> list_province, int provincePos) {
		this.list_province = list_province;
		this.provincePos = provincePos;
	}

	public void setProvince(int provincePos) {
		this.provincePos = provincePos;
	}

	/**
	 * Must be set before any row is tapped, because the click handler calls it directly.
	 */
	public void setPlace(PlaceCityCallback placeCityCallback) {
		this.placeCityCallback = placeCityCallback;
	}

	@Override
	public int getCount() {
		// The province list may still be empty while its request is running.
		if (list_province.size() == 0)
			return 0;
		// provincePos must index list_province once the list has entries.
		return list_province.get(provincePos).getList_city().size();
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
			convertView = inflater.inflate(R.layout.adapter_place_city, null);
			viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_pcCity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvCity.setText(list_province.get(provincePos).getList_city().get(position).getCity_name());
		// The listener is replaced on every bind, so a recycled row reports its current position.
		// provincePos is read from the field at tap time: after setProvince(3), a tap on row 1
		// reports (3, 1).
		viewHolder.tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the province and city indices into list_province.
				placeCityCallback.setPlace(provincePos, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvCity;
	}

	public interface PlaceCityCallback {
		void setPlace(int province, int city);
	}

}
