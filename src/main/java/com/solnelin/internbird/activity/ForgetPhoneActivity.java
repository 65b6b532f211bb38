/*
 * Password recovery by phone number. The layout comes through BaseActivity, and the screen
 * registers with MyActivityManager. It then finds the phone, code and send-code views. Only two
 * views get listeners: the back bar pops this screen, and the email link starts
 * ForgetEmailActivity on top of it. The send-code button and the input fields have no listeners
 * here.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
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
 * 功能：忘记密码（手机号找回）
 * 
 */
public class ForgetPhoneActivity extends BaseActivity {
	private LinearLayout llBack;
	private EditText etPhone;
	private EditText etCode;
	private Button btnSendCode;
	private TextView tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_forget_phone);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {

	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_bBack);
		etPhone = findView(R.id.et_fpPhone);
		etCode = findView(R.id.et_fpCode);
		btnSendCode = findView(R.id.btn_fpCode);
		tvEmail = findView(R.id.tv_fpEmail);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(ForgetPhoneActivity.this);
			}
		});
		// This screen is not popped, so it stays beneath the email screen, and that screen's phone
		// link can return here just by popping itself.
		tvEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPhoneActivity.this, ForgetEmailActivity.class);
				startActivity(intent);
			}
		});
	}
}
