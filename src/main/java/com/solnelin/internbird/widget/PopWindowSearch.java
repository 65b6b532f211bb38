/*
 * Full-screen popup that lists search conditions as strings through SearchPopAdapter. A tapped
 * row's position goes to the registered PopSearchCallback and the popup closes; a background tap
 * only closes it. PopWindowBottom reuses the same callback interface.
 */
package com.solnelin.internbird.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SearchPopAdapter;

import java.util.List;

/**
 * 搜索条件选择弹出框
 * 
 */
public class PopWindowSearch extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;
	private View layoutView, popBg;
	private List<String> datas;
	private ListView lvCondition;
	private SearchPopAdapter adapter;
	/**
	 * Must be set through setPopCallback before any row tap, since the item listener calls it
	 * directly.
	 */
	private PopSearchCallback popSearchCallback;

	/**
	 * 搜索条件选择弹出框
	 * 
	 * @param context
	 * @param datas
	 */
	public PopWindowSearch(Context context, List<String> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		// The order matters: initData attaches the adapter to the list that initView finds, and
		// initEvent adds listeners to views that initView found.
		initView();
		initData();
		initEvent();
	}
	
	//设置条件回调
	public void setPopCallback(PopSearchCallback popSearchCallback) {
		this.popSearchCallback = popSearchCallback;
	}

	private void initView() {
		layoutView = inflater.inflate(R.layout.pop_search, null);
		setContentView(layoutView);
		popBg = layoutView.findViewById(R.id.view_popBg);
		lvCondition = (ListView) layoutView.findViewById(R.id.lv_psCondition);
	}

	private void initData() {
		// 设置宽高、焦点和背景
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		setAnimationStyle(android.R.style.Animation_Toast);

		adapter = new SearchPopAdapter(context, datas);
		lvCondition.setAdapter(adapter);
	}

	private void initEvent() {
		popBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A background tap only closes the popup: no row is chosen, so nothing is reported.
				dismiss();
			}
		});
		lvCondition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The reported position indexes the list passed to the constructor in adapter
				// order, so the caller can map it back to the chosen string. The callback runs
				// before dismiss.
				popSearchCallback.setPopPos(position);
				dismiss();
			}
		});
	}

	/**
	 * Single-method interface shared with PopWindowBottom; the row position is the only value
	 * passed.
	 */
	public interface PopSearchCallback {
		void setPopPos(int position);
	}
}
