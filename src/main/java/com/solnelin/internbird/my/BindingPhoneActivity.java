/*
 * Screen where a signed-in user binds a phone number through two signed HTTP posts: one requests a
 * verification code, the other submits the phone and code. Tapping send starts the code request;
 * when the server accepts it, `handler` runs a once-per-second countdown on the send button. The
 * `is_click` flag is shared between the click listener, the request callbacks and `handler`, and
 * keeps a second code request from starting while one is pending or counting down. On a successful
 * bind, the activity sets a result code and closes itself.
 */
package com.solnelin.internbird.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindingPhoneActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle;
	private EditText etPhone;
	private EditText etCode;
	private Button btnSendCode;
	private Button btnConfirm;

	/**
	 * Built in `initBoot` and read in `initData`, so `initBoot` must run first or `initData` fails
	 * on a null helper.
	 */
	private PreferenceHelper helper;

	/**
	 * Session values loaded in `initData`; only the update request sends them, as `uid` and
	 * `auth_token` headers.
	 */
	private long uid;
	private String auth_token;

	/**
	 * Countdown in seconds shown on the send button. From the code request until it ends (or the
	 * request fails), is_click is false and send taps are ignored.
	 */
	private int recLen = 60;
	private boolean is_click = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_binding_phone);

		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);

	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		etPhone = findView(R.id.et_bpPhone);
		etCode = findView(R.id.et_bpCode);
		btnSendCode = findView(R.id.btn_bpSendCode);
		btnConfirm = findView(R.id.btn_bpConfirm);

	}

	@Override
	public void initData() {
		tvTitle.setText("绑定手机");

		// Falls back to 0 and an empty token when nothing is stored; the values are still sent as
		// they are.
		uid = helper.getPreferenceLong("uid", 0L);
		auth_token = helper.getPreferenceString("auth_token", "");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(BindingPhoneActivity.this);
			}
		});

		btnSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is in flight or the countdown runs.
				if (is_click) {
					String phone = etPhone.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						ToastUtils.show(BindingPhoneActivity.this, "请输入手机号");
					} else if (!VerifyUtil.isMobile(phone)) {
						ToastUtils.show(BindingPhoneActivity.this, "请输入正确的手机号");
					} else {
						// Cleared before the request starts so a fast double tap cannot send two
						// code requests; the error and non-success branches set it back to true.
						is_click = false;
						dhSendCode(phone);
					}
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(BindingPhoneActivity.this, "请输入手机号");
				} else if (!VerifyUtil.isMobile(phone)) {
					ToastUtils.show(BindingPhoneActivity.this, "请输入正确的手机号");
				} else if (TextUtils.isEmpty(code)) {
					ToastUtils.show(BindingPhoneActivity.this, "请输入验证码");
				} else {
					dhUpdatePhone(phone, code);
				}
			}
		});

	}

	// 发送验证码
	private void dhSendCode(final String phone) {
		String mills = String.valueOf(System.currentTimeMillis());
		String path = "/v1/sendCode";
		// The same timestamp string is used for the signature and the `app_timestamp` header, so
		// both describe one request.
		String md5 = MD5Util.MD5(mills, path, "post");

		JSONObject jb = new JSONObject();
		try {
			jb.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams(getString(R.string.server_url) + path);

		params.addHeader("app_timestamp", mills);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		// The whole payload travels as one JSON string in the `option` form field, not as separate
		// fields.
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("sendCode:onError", String.valueOf(ex.getMessage()));
				is_click = true;
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("sendCode:onSuccess", result);
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					// Status 10000 is treated as success; the first countdown tick is posted one
					// second later, and `is_click` stays false until the countdown ends.
					if (status == 10000) {
						ToastUtils.show(BindingPhoneActivity.this, "验证码下发成功");
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000);
					} else {
						// Any other status re-enables sending and shows the server's `desc` text.
						is_click = true;
						String desc = jb.getString("desc");
						ToastUtils.show(BindingPhoneActivity.this, desc);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 修改手机号
	private void dhUpdatePhone(final String phone, final String code) {
		String mills = String.valueOf(System.currentTimeMillis());
		String path = "/v1/user/updatePhone";
		String md5 = MD5Util.MD5(mills, path, "post");

		JSONObject jParams = new JSONObject();
		try {
			jParams.put("phone", phone);
			jParams.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams(getString(R.string.server_url) + path);

		params.addHeader("app_timestamp", mills);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		// Unlike the code request, binding is tied to the session, so it also sends the stored uid
		// and token.
		params.addHeader("uid", uid + "");
		params.addHeader("auth_token", auth_token);

		params.addBodyParameter("option", jParams.toString());
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("updatePhone:onError", String.valueOf(ex.getMessage()));
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("updatePhone:onSuccess", result);
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					if (status == 10000) {
						ToastUtils.show(BindingPhoneActivity.this, "手机号绑定成功");

						// Result code 31 is set before the activity is popped so that the calling
						// screen receives it.
						setResult(31);

						MyActivityManager.getInstance().popOneActivity(BindingPhoneActivity.this);
					} else {
						String desc = jb.getString("desc");
						ToastUtils.show(BindingPhoneActivity.this, desc);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 验证码重发倒计时，每秒更新一次按钮文字
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				btnSendCode.setText(recLen + "s重新发送");
				// Trace: ticks show 59s down to 1s, each one rescheduling. On the tick where
				// `recLen` reaches 0, the "0s" text is replaced at once by the original label, so
				// sending unlocks about 60 seconds after success.
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
					is_click = false;
				} else {
					btnSendCode.setText("获取验证码");
					is_click = true;
					// Restored so the next successful send counts down from 60 again.
					recLen = 60;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
