/*
 * Shows a progress dialog with the dialog_progress_http_local layout while a request runs. Taps
 * outside do not close it, and visible and gone only wrap show and dismiss.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solnelin.internbird.R;

/**
 * 请求信息dialog
 * 
 */
public class ProgressHttpLocalDialog extends Dialog{

	/***
	 * 创建自定义dialog，点击外部不消失
	 * 
	 * @param context
	 */
	public ProgressHttpLocalDialog(Context context) {
		super(context, R.style.Dialog_Sytle);
		setCanceledOnTouchOutside(false);
	}

	// 复写onCreate方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress_http_local);
	}
	
	public void visible(){
		this.show();
	}
	
	public void gone(){
		this.dismiss();
	}
	
	// 不处理按键，返回键不会关闭dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Skips the dialog's own key handling for every key, not only back.
		return false;
	}

}
