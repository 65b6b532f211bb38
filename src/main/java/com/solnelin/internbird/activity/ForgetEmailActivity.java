/*
 * Password recovery by email. The layout comes through BaseActivity, and the screen registers
 * itself with MyActivityManager. initView looks up the views, and initEvent attaches listeners to
 * them, so it depends on initView having run first. The email field and code button get no
 * listener here; the back bar and the phone link both just pop this screen from the manager.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * 功能：忘记密码（邮箱找回）
 * 
 */
public class ForgetEmailActivity extends BaseActivity {
	private LinearLayout llBack;
	private EditText etEmail;
	private Button btnCode;
	private TextView tvPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_forget_email);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {

	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_bBack);
		etEmail = findView(R.id.et_feEmail);
		btnCode = findView(R.id.btn_feCode);
		tvPhone = findView(R.id.tv_fePhone);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(ForgetEmailActivity.this);
			}
		});
		// ForgetPhoneActivity opens this screen, so popping it returns to the phone form instead
		// of stacking a second copy.
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(ForgetEmailActivity.this);
			}
		});
	}
}
