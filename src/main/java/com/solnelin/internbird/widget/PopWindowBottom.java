/*
 * Full-screen popup that lists strings through SearchPopAdapter and reports the tapped row's
 * position with PopWindowSearch's PopSearchCallback type. Tapping the background closes it without
 * reporting. The constructor runs initView, initData and initEvent in that order, because the data
 * step sets the adapter on the list that initView looks up.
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
 * 底部更多实习集合
 * 
 */
public class PopWindowBottom extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;
	private View layoutView, popBg;
	private List<String> datas;
	private ListView lvBottom;
	private SearchPopAdapter adapter;
	/**
	 * Must be set through setPopCallback before a row is tapped, since the item listener calls it
	 * directly.
	 */
	private PopWindowSearch.PopSearchCallback popSearchCallback;

	/**
	 * 底部弹出框
	 * 
	 * @param context
	 * @param datas
	 */
	public PopWindowBottom(Context context, List<String> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		initView();
		initData();
		initEvent();
	}

	// 设置回调
	public void setPopCallback(PopWindowSearch.PopSearchCallback popSearchCallback) {
		this.popSearchCallback = popSearchCallback;
	}

	private void initView() {
		layoutView = inflater.inflate(R.layout.pop_bottom, null);
		setContentView(layoutView);
		popBg = layoutView.findViewById(R.id.view_popBg);
		lvBottom = (ListView) layoutView.findViewById(R.id.lv_pbBottom);
	}

	private void initData() {
		// 设置宽高、焦点和背景
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		// Not focusable and not touchable outside, so outside touches do not close it; the popBg
		// tap does that instead.
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		setAnimationStyle(android.R.style.Animation_Toast);

		adapter = new SearchPopAdapter(context, datas);
		lvBottom.setAdapter(adapter);
	}

	private void initEvent() {
		popBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A background tap only closes the popup; as in PopWindowSearch, no position is
				// reported.
				dismiss();
			}
		});
		lvBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes datas in adapter order, so tapping the third row reports 2.
				// The callback runs before the popup closes.
				popSearchCallback.setPopPos(position);
				dismiss();
			}
		});
	}

}
