/*
 * Shows one new-password field for an account and a code passed in the starting intent, checks the
 * password on the device, and posts account, code and password to the resetPwd endpoint.
 * BaseActivity's onCreate runs the hooks in a fixed order: initBoot reads the extras, initView
 * finds the views, initData sets the title and initEvent wires the two buttons. The back button
 * and a successful reset both leave the screen by popping it from MyActivityManager.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Reset Password (after ForgetPWDActivity has validated the code)
 */
public class ResetPWDActivity extends BaseActivity{
	/**
	 * Back
	 */
	private LinearLayout llBack;
	/**
	 * Title
	 */
	private TextView tvTitle;
	/**
	 * New Password
	 */
	private EditText etPwd;
	/**
	 * Button of Commit
	 */
	private Button btnCommit;
	/**
	 * Cell-Phone Number or email Address (from ForgetPWDActivity)
	 */
	private String account;
	/**
	 * Validated Verification Code (from ForgetPWDActivity)
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity's onCreate immediately runs
		// initView, and its findView calls need the inflated views.
		setContentView(R.layout.activity_reset_pwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		// Either extra is null if the caller did not put it.
		account = getIntent().getStringExtra("intent_account");
		code = getIntent().getStringExtra("intent_code");
	}

	@Override
	public void initView() {
		// findView casts to the field's type, so a mismatched id and widget type fails at runtime
		// with a ClassCastException here.
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		etPwd = findView(R.id.et_rpPwd);
		btnCommit = findView(R.id.btn_rpCommit);
	}

	@Override
	public void initData() {
		tvTitle.setText("重置密码");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Back
				MyActivityManager.getInstance().popOneActivity(ResetPWDActivity.this);
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same checks and messages as the password on the register screen.
				String pwd = etPwd.getText().toString().trim();
				// The checks run in order on the trimmed text, so only the first failure is shown:
				// "abc" fails the 6-22 length check, while an 8-character value containing a space
				// passes the length check and is left to VerifyUtil.isPWD.
				if(TextUtils.isEmpty(pwd)){
					ToastUtils.show(ResetPWDActivity.this, "请输入密码");
				}else if(pwd.length() < 6 || pwd.length() > 22){
					ToastUtils.show(ResetPWDActivity.this, "请输入6-22位密码");
				}else if(!VerifyUtil.isPWD(pwd)){
					ToastUtils.show(ResetPWDActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
				}else{
					dhResetPwd(pwd);
				}
			}
		});
	}
	/**
	 * Set the new password for the account, with the code validated on the previous screen
	 * @param pwd New Password
	 */
	private void dhResetPwd(String pwd){
		JSONObject jb = new JSONObject();
		try {
			// All three values go into one JSON object, which is sent as the single form field
			// "option" rather than as separate fields.
			jb.put("account_name", account);
			jb.put("code", code);
			jb.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// HttpHelp builds the request for the relative path and method; x.http().post then runs it
		// asynchronously and reports through the callback.
		RequestParams params = HttpHelp.getRequestParams(
				ResetPWDActivity.this, "/v1/resetPwd", "post");
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String response) {
				Log.e("success:reset_pwd", response);
				try {
					JSONObject jb = new JSONObject(response);
					// Only status 10000 counts as success. Any other status shows the server's
					// desc text, and a body that is not JSON or lacks these keys ends in the
					// caught JSONException without a message.
					if(jb.getInt("status")==10000){
						//Reset Success: back to the login screen the user came from
						ToastUtils.show(ResetPWDActivity.this, "密码重置成功");
						MyActivityManager.getInstance().popOneActivity(ResetPWDActivity.this);
					}else{
						//Reset Failure
						ToastUtils.show(ResetPWDActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
		});
	}
}
