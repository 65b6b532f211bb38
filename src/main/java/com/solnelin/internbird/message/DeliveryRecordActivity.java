/*
 * Shows a screen with a fixed title, whose back control closes the activity. initBoot sets nothing
 * up, so the screen holds no data beyond its views.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;

/**
 * 投递记录
 */
public class DeliveryRecordActivity extends BaseActivity {

	// View
	private LinearLayout llBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_deliveryrecord);
	}

	@Override
	public void initBoot() {
		
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
	}

	@Override
	public void initData() {
		tvTitle.setText("投递记录");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only finishes the activity; no result is set for the caller.
				finish();
			}
		});
	}
}
