/*
 * Asks the user to confirm a delivery in a dialog that taps outside cannot close. onCreate
 * inflates the layout and then attaches the button listeners. The caller must register a
 * DeliverCallback through setDeliver before confirm can be tapped, because the confirm listener
 * calls it directly.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solnelin.internbird.R;

/**
 * 确认投递警告dialog
 * 
 */
public class DialogDeliver extends Dialog {

	private Context context;
	private View mView;
	private Button btnCancel, btnConfirm;
	private DeliverCallback deliverCallback;

	/***
	 * 创建dialog，点击外部不消失
	 * 
	 * @param context
	 */
	public DialogDeliver(Context context) {
		super(context, R.style.Dialog_Sytle);
		this.context = context;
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

	// 设置投递回调
	public void setDeliver(DeliverCallback deliverCallback) {
		// Only one callback is kept; a later call replaces the earlier one.
		this.deliverCallback = deliverCallback;
	}

	// 引用布局
	private void initView() {
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_deliver, null);
		setContentView(mView);
		btnCancel = (Button) mView.findViewById(R.id.btn_dCancel);
		btnConfirm = (Button) mView.findViewById(R.id.btn_dConfirm);
	}

	// 初始化数据
	private void initData() {

	}

	// 设置点击事件
	private void initEvent() {
		// Both buttons close the dialog; confirm first reports the delivery to the caller.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it runs while the dialog is still showing.
				deliverCallback.setDeliverCB();
				dismiss();
			}
		});
	}

	public interface DeliverCallback {
		void setDeliverCB();
	}
}
