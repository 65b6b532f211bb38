/*
 * Settings screen that opens the account and about screens, plays a short cache-clearing progress
 * and logs the user out. initData reads the session uid and token from preferences. The exit
 * button uses them in dhQuitLogin, which posts a signed logout request with no body. On a reply
 * status of 10000 it resets the stored login state, sends a login-action broadcast and closes this
 * screen.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends BaseActivity {
	
	/**
	 * Read once in initData and sent as headers on logout; the defaults are 0 and an empty string
	 * when nothing is stored.
	 */
	private long uId;
	private String auth_token;
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private TextView tvAccount;
	private TextView tvNotice;
	private RelativeLayout rlClear;
	private TextView tvCache;
	private TextView tvAbout;
	private Button btnExit;
	
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_setting);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		tvAccount = findView(R.id.tv_sAccount);
		tvNotice = findView(R.id.tv_sNotice);
		rlClear = findView(R.id.rl_sClear);
		tvCache = findView(R.id.tv_sCache);
		tvAbout = findView(R.id.tv_sAbout);
		btnExit = findView(R.id.btn_sExit);
	}

	@Override
	public void initData() {
		tvTitle.setText("设置");
		
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(SettingActivity.this);
			}
		});
		tvAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AccountActivity.class);
				startActivity(intent);
			}
		});
		// This handler only shows the progress dialog for one second and then the success toast.
		rlClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				httpLocalDialog.visible();
				// A Handler created inside a click handler is tied to the main looper, so run can
				// hide the dialog and show the toast on the UI thread.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						httpLocalDialog.gone();
						ToastUtils.show(SettingActivity.this, "缓存清除成功");
					}
				}, 1000);
			}
		});
		tvAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutBirdActivity.class);
				startActivity(intent);
			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dhQuitLogin();
			}
		});
	}
	
	private void dhQuitLogin() {
		// The signed path and the request path must match; both are /v1/quitLogin here.
		String timestamp = String.valueOf(System.currentTimeMillis());
		// request signature over timestamp, path and method
		String md5 = MD5Util.MD5(timestamp, "/v1/quitLogin", "post");
		
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/quitLogin");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		
		// Each callback hides the dialog, and onFinished runs after success, error or cancel, so
		// the dialog is hidden on every path.
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelled) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isCallbackError) {
				// The error is only logged; the stored login state is untouched and the user sees
				// no message.
				Log.e("onError:quit_login", String.valueOf(throwable.getMessage()));
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String response) {
				httpLocalDialog.gone();
				Log.e("onSuccess:quit_login", response);
				try {
					JSONObject jResponse = new JSONObject(response);
					// Only status 10000 clears the session; other statuses and replies that are
					// not valid JSON are ignored.
					if (jResponse.getInt("status") == 10000) {
						// Login flag, token, uid and saved password are reset before the
						// broadcast, so a receiver that reads these preferences finds the
						// logged-out values.
						helper.setPreferenceBoolean("is_login", false);
						helper.setPreferenceString("auth_token", "");
						helper.setPreferenceLong("uid", 0);
						helper.setPreferenceString("password", "");
						
						Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
						sendBroadcast(intent);
						// Only this screen is popped here; screens below it stay on the activity
						// stack.
						MyActivityManager.getInstance().popOneActivity(SettingActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
