/*
 * Shows a list of string options as CheckBoxes. Each box's checked state is read from a
 * caller-owned boolean array at the same index. A click reports only the row position through
 * CommonIntInterface, so the caller keeps the selection state in its array. setRadioList,
 * setSelectArray and setRadioBack must all be called before the rows are shown or clicked.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonIntInterface;

import java.util.List;

/**
 * 通用的多选项列表的适配器
 */

public class CommonRadioAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> list_str;
	/**
	 * Shared by reference with the caller, who can change it and refresh the list to redraw the
	 * checks. It must be at least as long as list_str, or the bind fails on the index.
	 */
	private boolean[] array_select;// 调用时实例化，传进来; true为选中
	private CommonIntInterface commonIntInterface;// adapter和activity直接交互的接口
	private Context context;

	public CommonRadioAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setSelectArray(boolean[] array_select) {
		this.array_select = array_select;
	}

	public void setRadioList(List<String> list_str) {
		this.list_str = list_str;
	}

	public void setRadioBack(CommonIntInterface commonIntInterface) {
		this.commonIntInterface = commonIntInterface;
	}

	@Override
	public int getCount() {
		return list_str.size();
	}

	@Override
	public Object getItem(int position) {
		return list_str.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_common_radio, null);
			holder.btnRadio = (CheckBox) view.findViewById(R.id.btn_radio);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Text and checked state are reset on every bind, so a recycled CheckBox never keeps a
		// previous row's state.
		holder.btnRadio.setText(list_str.get(position));
		holder.btnRadio.setChecked(array_select[position]);
		// The listener is replaced on every bind, so it always reports the position the view
		// currently shows.
		holder.btnRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonIntInterface.setCommonCallback(position);
			}
		});
		return view;
	}

	class ViewHolder {
		CheckBox btnRadio;
	}
}
