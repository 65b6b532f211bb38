/*
 * Shows a single-button warning dialog that taps outside cannot close, and forwards the confirm
 * tap to a DialogCallback set through setDialog.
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
 * 快捷警告dialog
 * 
 */
public class DialogQuick extends Dialog {

	private Context context;
	private View mView;
	private Button btnConfirm;
	/**
	 * Must be set through setDialog before the button is tapped, since the listener calls it
	 * without a check.
	 */
	private DialogCallback dialogCallback;

	/***
	 * 创建dialog，点击外部不消失
	 * 
	 * @param context
	 */
	public DialogQuick(Context context) {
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

	// 设置对话框回调
	public void setDialog(DialogCallback dialogCallback) {
		this.dialogCallback = dialogCallback;
	}

	// 引用布局
	private void initView() {
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_quick, null);
		setContentView(mView);
		btnConfirm = (Button) mView.findViewById(R.id.btn_qConfirm);
	}

	// 初始化数据
	private void initData() {

	}

	// 设置点击事件
	private void initEvent() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other dialogs here, this tap does not dismiss; the dialog stays open
				// until other code closes it.
				dialogCallback.setConfirmCB();
			}
		});
	}

	public interface DialogCallback {
		void setConfirmCB();
	}

}
