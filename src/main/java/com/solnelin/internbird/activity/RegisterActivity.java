/*
 * Registers a new user by phone number. The user first requests an SMS verification code, then
 * enters it with a password, and after a successful registration the screen signs the user in with
 * the same phone and password. All three requests are form POSTs built the same way: a timestamp
 * header, a key header, and a signature header computed from the timestamp, the endpoint path and
 * the method, with the JSON payload sent as the body field "option". The Handler runs the resend
 * countdown. The is_click flag is shared by the send button, the send-code callbacks and the
 * Handler, and it blocks a second send until the countdown ends or the request fails.
 */
package com.solnelin.internbird.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity {
    private LinearLayout llBack;
    private EditText etPhone;
    private EditText etCode;
    private Button btnCodeSend;
    private EditText etPwd;
    private Button btnRegister;
    private TextView tvHide;
    private TextView tvProtocol;
    private TextView tvOther;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;

    /**
     * Seconds left before another code may be requested. It starts at 60 and is set back to 60
     * when the countdown reaches zero.
     */
    private int recLen = 60;
    /**
     * True when the send-code button may start a new request. The tap clears it; a failed request,
     * a server rejection or the end of the countdown restores it.
     */
    private boolean is_click = true;

    @SuppressLint("HandlerLeak")// 验证码重新发送倒计时
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 1 is one countdown tick. Starting from 60, the first tick shows "59s重新发送"
            // and schedules the next tick a second later. The sixtieth tick brings recLen to 0, so
            // the button text returns to "获取验证码" and sending is enabled again.
            switch (msg.what) {
                case 1:
                    recLen--;
                    btnCodeSend.setText(recLen + "s重新发送");
                    if (recLen > 0) {
                        // Each tick schedules the next one, so only one message is needed to start
                        // the whole countdown.
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                        is_click = false;
                    } else {
                        btnCodeSend.setText("获取验证码");
                        is_click = true;
                        recLen = 60;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_register);

        // Registering with the activity manager lets both the back button and a successful login
        // close this screen through that same manager.
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        // dhLogin uses the preference helper to read the stored device id and to save the session
        // fields after login.
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        /* 初始化布局主件 */
        llBack = findView(R.id.ll_bBack);
        etPhone = findView(R.id.et_rPhone);
        etCode = findView(R.id.et_rCode);
        btnCodeSend = findView(R.id.btn_rCode);
        etPwd = findView(R.id.et_rPwd);
        btnRegister = findView(R.id.btn_rRegister);
        tvHide = findView(R.id.tv_rHide);
        tvProtocol = findView(R.id.tv_rProtocol);
        tvOther = findView(R.id.tv_rOther);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(RegisterActivity.this);
            }
        });

        btnCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a send request is in flight or the countdown is running.
                if (is_click) {
                    String phone = etPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.show(RegisterActivity.this, "请输入手机号");
                    } else if (!VerifyUtil.isMobile(phone)) {
                        ToastUtils.show(RegisterActivity.this, "请输入正确的手机号");
                    } else {
                        // The flag is cleared before the request starts, so a quick double tap
                        // cannot send two codes while the first request is pending.
                        is_click = false;
                        dhSendCode(phone);
                    }
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(RegisterActivity.this, "请输入手机号");
                } else if (!VerifyUtil.isMobile(phone)) {
                    ToastUtils.show(RegisterActivity.this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(RegisterActivity.this, "请输入验证码");
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(RegisterActivity.this, "请输入密码");
                } else if (pwd.length() < 6 || pwd.length() > 22) {
                    ToastUtils.show(RegisterActivity.this, "请输入6-22位密码");
                } else if (!VerifyUtil.isPWD(pwd)) {
                    ToastUtils.show(RegisterActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
                } else {
                    dhRegister(phone, code, pwd);
                }
            }
        });

        tvHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LocalActivity.class);
                // Both links open the same screen. Only the is_hide flag differs: true here and
                // false for the protocol link.
                intent.putExtra("is_hide", true);
                startActivity(intent);
            }
        });

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LocalActivity.class);
                intent.putExtra("is_hide", false);
                startActivity(intent);
            }
        });

        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen without signing in. This activity is not finished, so it
                // stays on the back stack.
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /* 用户注册 */
    private void dhRegister(final String phone, final String code, final String pwd) {
        // The same timestamp value goes into the header and into the signature, so both must come
        // from this single reading.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String api = "/v1/register";
        String method = "post";
        String md5 = MD5Util.MD5(timestamp, api, method);
        JSONObject jb = new JSONObject();
        try {
            jb.put("phone", phone);
            jb.put("code", code);
            jb.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/register");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addBodyParameter("option", jb.toString());
        // The dialog is shown before the request and hidden again in every callback.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("register:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Status 10000 is the only value treated as success; any other status shows
                    // the server's desc text. A response without these fields throws
                    // JSONException, which is only printed.
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(RegisterActivity.this, "注册成功");
                        // Signs in right away with the phone number as the account, so the user
                        // does not have to type the credentials again.
                        dhLogin(phone, pwd);
                    } else {
                        ToastUtils.show(RegisterActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("register:onError", String.valueOf(throwable.getMessage()));
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException e) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                // onFinished also hides the dialog, so it disappears whichever of the other
                // callbacks ran.
                httpLocalDialog.gone();
            }
        });
    }

    /* 发送验证码 */
    private void dhSendCode(String phone) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String api = "/v1/sendCode";
        String method = "post";
        String md5 = MD5Util.MD5(timestamp, api, method);
        JSONObject jb = new JSONObject();
        try {
            jb.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/sendCode");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addBodyParameter("option", jb.toString());
        // No progress dialog is shown for this request; the button's countdown text is the only
        // feedback on success.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("sendCode:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(RegisterActivity.this, "验证码下发成功");
                        // The countdown starts only after the server confirms the code was sent,
                        // and its first tick arrives one second later.
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        // A rejected request re-enables the button at once, so the user can
                        // correct the number and try again.
                        is_click = true;
                        ToastUtils.show(RegisterActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("sendCode:onError", String.valueOf(throwable.getMessage()));
                // A network failure also re-enables the button, because no countdown was started.
                is_click = true;
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /* 用户登录 */
    private void dhLogin(final String account, final String pwd) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String api = "/v1/login";
        String method = "post";
        String md5 = MD5Util.MD5(timestamp, api, method);
        JSONObject jb = new JSONObject();
        try {
            jb.put("user", account);
            jb.put("password", pwd);
            // The device id is read from the "imei" preference and is an empty string when nothing
            // is stored.
            jb.put("app_device_id", helper.getPreferenceString("imei", ""));
            jb.put("app_channel", "android");
            jb.put("app_platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/login");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addBodyParameter("option", jb.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("login:onSuccess", "response received");
                try {
                    JSONObject jb = new JSONObject(result);
                    // On success, the uid, auth token, login flag and account name are saved to
                    // preferences so they can be read back after this screen closes.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jObject = jb.getJSONObject("data");
                        long uid = jObject.getLong("uid");
                        String auth_token = jObject.getString("auth_token");
                        helper.setPreferenceLong("uid", uid);
                        helper.setPreferenceString("auth_token", auth_token);
                        helper.setPreferenceBoolean("is_login", true);
                        helper.setPreferenceString("user_name", account);
                        // The password is not kept on the device; a copy an earlier login left is cleared.
                        helper.setPreferenceString("password", "");
                        // Broadcasts the login action so that any receivers registered for it can
                        // react to the new session.
                        Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
                        sendBroadcast(intent);

                        // Closes the activities held by the manager, including this one, because
                        // onCreate registered it there.
                        MyActivityManager.getInstance().finishAllActivity();
                    } else {
                        ToastUtils.show(RegisterActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("login:onError", String.valueOf(throwable.getMessage()));
                httpLocalDialog.gone();
                // Unlike the register request, a login network error is also shown to the user as
                // a toast, not only written to the log.
                ToastUtils.show(RegisterActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }
}
