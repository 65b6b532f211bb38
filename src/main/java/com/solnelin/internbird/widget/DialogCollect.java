/*
 * Shows a two-row action dialog whose rows depend on the type string given to the constructor, and
 * reports taps through CollectCallback. onCreate inflates the layout first, then adapts the rows
 * to the type, then wires the clicks, so the views exist before they are styled or given
 * listeners. The caller creates the dialog, registers a callback with setCollectCB, then shows it.
 * A handled tap calls the callback and then dismisses the dialog.
 */
package com.solnelin.internbird.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnelin.internbird.R;

/**
 * 收藏dialog
 * 
 */
public class DialogCollect extends Dialog {

	private Context context;
	private View mView, view_collect;
	private TextView tvDeliver, tvDelete;
	/**
	 * Selects the layout variant: "job", "company" or "camera". Any other value keeps the layout's
	 * own labels and colours.
	 */
	private String type;
	private CollectCallback callback;

	/***
	 * 创建dialog，点击外部不消失
	 * 
	 * @param context
	 */
	public DialogCollect(Context context, String type) {
		super(context, R.style.Dialog_Sytle);
		this.context = context;
		this.type = type;
		setCanceledOnTouchOutside(false);
	}

	// 复写onCreate方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
		initEvent();
	}

	// 返回收藏回调
	public void setCollectCB(CollectCallback callback) {
		this.callback = callback;
	}

	// 引用布局
	@SuppressLint("InflateParams")
	private void initView() {
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
		setContentView(mView);
		tvDeliver = (TextView) mView.findViewById(R.id.tv_cDeliver);
		view_collect = mView.findViewById(R.id.view_collect);
		tvDelete = (TextView) mView.findViewById(R.id.tv_cDelete);
	}

	// 初始化数据
	private void initData() {
		// For "company" the first row and its divider are hidden, leaving only the second row. For
		// "camera" the two rows are relabelled album and camera.
		if (type.equals("job")) {
			tvDeliver.setTextColor(context.getResources().getColor(R.color.font_big_black));
		} else if (type.equals("company")) {
			tvDeliver.setTextColor(context.getResources().getColor(R.color.font_small_black));
			tvDeliver.setVisibility(View.GONE);
			view_collect.setVisibility(View.GONE);
		} else if (type.equals("camera")) {
			tvDeliver.setText("相册");
			tvDelete.setText("相机");
		}
	}

	// 设置点击事件
	private void initEvent() {
		tvDeliver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hidden "company" row is also ignored here, so it never triggers the deliver
				// callback.
				if (!type.equals("company")) {
					callback.setDeliverCB();
					dismiss();
				}
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.setDeleteCB();
				dismiss();
			}
		});
	}

	public interface CollectCallback {
		void setDeliverCB();

		void setDeleteCB();
	}

}
