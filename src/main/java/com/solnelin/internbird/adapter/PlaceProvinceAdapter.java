/*
 * Fills the left-hand province column of a place picker, with one row per Province showing its
 * name and the row at colorPos drawn highlighted. setProvinceList supplies the list and the first
 * highlight, and setColorPos moves the highlight; neither refreshes the view by itself.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Province;

import java.util.List;

/**
 * 地点弹出框左侧的省份列表适配器
 *
 */
public class PlaceProvinceAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Province> list_province;
	/**
	 * The highlighted row.
	 */
	private int colorPos;

	public PlaceProvinceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Must be called before the adapter is attached, since getCount reads list_province directly.
	 * The list is kept by reference.
	 */
	public void setProvinceList(List<Province> list_province, int colorPos) {
		this.list_province = list_province;
		this.colorPos = colorPos;
	}

	public void setColorPos(int colorPos) {
		this.colorPos = colorPos;
	}

	@Override
	public int getCount() {
		return list_province.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Province.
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
			// Shares the adapter_left row layout with JobStyleLeftAdapter and
			// VitaeJobTypeLeftAdapter, so the left columns look alike.
			convertView = inflater.inflate(R.layout.adapter_left, null);
			viewHolder.tvLeft = (TextView) convertView.findViewById(R.id.tv_lLeft);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvLeft.setText(list_province.get(position).getProvince_name());
		// 选中的省份白底绿字，其余灰底黑字
		if (position == colorPos) {
			viewHolder.tvLeft.setBackgroundColor(Color.WHITE);
			viewHolder.tvLeft.setTextColor(context.getResources().getColor(R.color.font_green));
		} else {
			viewHolder.tvLeft.setBackgroundColor(Color.parseColor("#F0F0F0"));
			viewHolder.tvLeft.setTextColor(context.getResources().getColor(R.color.font_big_black));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvLeft;
	}

}
