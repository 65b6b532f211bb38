/*
 * Login form. initData prefills the account from the last successful login. Clicking login
 * validates the input and then calls dhLogin, which posts the credentials, a device ID and signed
 * headers to the server. On success, dhLogin stores the uid, token and login flag in preferences,
 * broadcasts a login action and pops this screen. Other links open password recovery or
 * registration, or skip login and go straight to MainActivity.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能：用户登陆
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditText etAccount;
	private EditText etPwd;
	private TextView tvForget;
	private Button btnLogin;
	private TextView tvOther;
	private TextView tvRegister;

	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_login);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		// Created here because initData and dhLogin both use these objects later.
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
	}

	@Override
	public void initView() {
		etAccount = findView(R.id.et_lAccount);
		etPwd = findView(R.id.et_lPwd);
		tvForget = findView(R.id.tv_lForgetPwd);
		btnLogin = findView(R.id.btn_lLogin);
		tvOther = findView(R.id.tv_lOther);
		tvRegister = findView(R.id.tv_lRegister);
	}

	@Override
	public void initData() {
		// "user_name" is written only after a successful login, so a fresh install starts with an
		// empty field.
		String account = helper.getPreferenceString("user_name", "");
		if (!TextUtils.isEmpty(account)) {
			etAccount.setText(account);
		}
	}

	@Override
	public void initEvent() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows its toast. For example, "abc" is
				// not empty but is neither an email nor a mobile number, so the user sees
				// "请输入正确的用户名" and the password is never checked.
				String account = etAccount.getText().toString().trim();
				String pwd = etPwd.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					ToastUtils.show(LoginActivity.this, "请输入用户名");
				} else if (!(VerifyUtil.isEmail(account) || VerifyUtil.isMobile(account))) {
					ToastUtils.show(LoginActivity.this, "请输入正确的用户名");
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtils.show(LoginActivity.this, "请输入密码");
				} else if (!VerifyUtil.isPWD(pwd)) {
					ToastUtils.show(LoginActivity.this, "密码错误");
				} else {
					dhLogin(account, pwd);
				}
			}
		});
		tvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPWDActivity.class);
				startActivity(intent);
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		tvOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// The login screen pops itself after starting MainActivity, so back from the main
				// screen does not return to it.
				MyActivityManager.getInstance().popOneActivity(LoginActivity.this);
			}
		});
	}

	/**
	 * Builds the request from the two validated strings and shows the progress dialog. Every
	 * callback hides the dialog again, and only a status of 10000 in the reply counts as a
	 * successful login.
	 */
	private void dhLogin(final String account, final String pwd) {
		String url =  getString(R.string.server_url) + "/v1/login";
		// One timestamp feeds both the app_timestamp header and the sign, so the two values match.
		// Reading the clock twice could make them differ.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/login", "post");
		JSONObject jb = new JSONObject();
		try {
			jb.put("user", account);
			jb.put("password", pwd);
			jb.put("app_device_id", helper.getPreferenceString("imei", ""));
			jb.put("app_channel", "android");
			jb.put("app_platform", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams(url);
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		// All fields travel as one JSON string in the "option" body parameter, not as separate
		// form fields.
		params.addBodyParameter("option", jb.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// getMessage() can be null, and String.valueOf turns that into the text "null" for
				// the log call.
				Log.e("login:onError", String.valueOf(throwable.getMessage()));
				httpLocalDialog.gone();
				ToastUtils.show(LoginActivity.this, throwable.getMessage());
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String s) {
				httpLocalDialog.gone();
				Log.e("login:onSuccess", "response received");
				try {
					JSONObject jb = new JSONObject(s);
					// A reply that is not JSON, or that lacks status, data, uid or auth_token,
					// lands in the catch block below. In that case the screen stays open with no
					// toast.
					int status = jb.getInt("status");
					if (status == 10000) {//登陆成功
						JSONObject jObject = jb.getJSONObject("data");
						long uid = jObject.getLong("uid");
						String auth_token = jObject.getString("auth_token");
						helper.setPreferenceLong("uid", uid);
						helper.setPreferenceString("auth_token", auth_token);
						helper.setPreferenceBoolean("is_login", true);
						helper.setPreferenceString("user_name", account);
						// The password is not kept on the device; a copy an earlier login left is cleared.
						helper.setPreferenceString("password", "");
						// Sent so that listeners elsewhere in the app can refresh their state
						// after login.
						Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
						sendBroadcast(intent);
						MyActivityManager.getInstance().popOneActivity(LoginActivity.this);
					}else {
						// Any other status shows the server's "desc" text to the user, and the
						// screen stays open so they can try again.
						ToastUtils.show(LoginActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
