/*
 * Shows a full-screen progress overlay by adding an inflated view to the Activity's content
 * instead of opening a window. The first visible() attaches it at match-parent size; later calls
 * only show it again. gone() hides the view without removing it, and the context must be an
 * Activity because of the cast.
 */
package com.solnelin.internbird.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnelin.internbird.R;

/**
 * 自定义请求信息dialog
 * 
 */
public class ProgressHttpNewDialog {

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams params;
	private View dialog;
	
	/***
	 * 创建自定义dialog
	 * 
	 * @param context
	 */
	public ProgressHttpNewDialog(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		dialog = inflater.inflate(R.layout.dialog_progress_http_new, null);
	}
	
	public void visible(){
		// params doubles as the attached flag, so the view is added only once.
		if(params == null){
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			((Activity) context).addContentView(dialog,params);
		}else{
			dialog.setVisibility(View.VISIBLE);
		}
	}
	
	public void gone(){
		dialog.setVisibility(View.GONE);
	}
	
}
