/*
 * Lets a logged-in user change their password. Both the old and the new password are checked
 * locally, then posted to /v1/account/updatePass with the stored uid and auth token in the
 * headers. The PreferenceHelper created in initBoot supplies those credentials in initData and is
 * written again when the change succeeds. On status 10000 the stored login is wiped, a login
 * broadcast is sent and every activity tracked by MyActivityManager is finished, so the user must
 * sign in again.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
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

public class AlterPwdActivity extends BaseActivity {
    /**
     * Reads the saved uid and token, and clears them after a successful change.
     */
    private PreferenceHelper helper;
    /**
     * Loaded in initData and is 0 when no uid is saved. It is sent as header text, so 42 becomes
     * "42".
     */
    private long uId;
    /**
     * Empty string when no token is saved; it is sent unchanged in the auth_token header.
     */
    private String auth_token;
    private LinearLayout llBack;
    private TextView tvTitle;
    private EditText etPwd, etNewPwd;
    private Button btnConfirm;
    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_alter_pwd);
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(AlterPwdActivity.this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        etPwd = findView(R.id.et_apPwd);
        etNewPwd = findView(R.id.et_apNewPwd);
        btnConfirm = findView(R.id.btn_apConfirm);
    }

    @Override
    public void initData() {
        tvTitle.setText("密码修改");
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(AlterPwdActivity.this);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so surrounding spaces never count
                // toward the limit. For example, "  abc123  " becomes "abc123", which has length 6
                // and passes.
                String pwd = etPwd.getText().toString().trim();
                String newPwd = etNewPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(AlterPwdActivity.this, "请输入原密码");
                }else if((pwd.length()<6)|| (pwd.length()>22)){
                    ToastUtils.show(AlterPwdActivity.this, "请输入6-22位密码");
                }else if(!VerifyUtil.isPWD(pwd)){
                    ToastUtils.show(AlterPwdActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
                }else {
                    // The new password is only checked once the old one is valid
                    if (TextUtils.isEmpty(newPwd)) {
                        ToastUtils.show(AlterPwdActivity.this, "请输入新密码");
                    }else if((newPwd.length()<6)|| (newPwd.length()>22)){
                        ToastUtils.show(AlterPwdActivity.this, "请输入6-22位密码");
                    }else if(!VerifyUtil.isPWD(newPwd)){
                        ToastUtils.show(AlterPwdActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
                    }else {
                        dhUpdatePass(pwd,newPwd);
                    }
                }
            }
        });
    }

    /**
     * Sends the old and new password in one signed post; both have already passed the confirm
     * listener's checks.
     */
    private void dhUpdatePass(String pwd, String newPwd) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature covers the timestamp, path and method, and the same timestamp string is
        // reused in the header so the two agree.
        String md5 = MD5Util.MD5(timestamp, "/v1/account/updatePass", "post");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("old_pass",pwd);
            jParams.put("new_pass",newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/account/updatePass");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        // Besides the signing headers, this request identifies the user with the uid and
        // auth_token read in initData.
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        // Body example: option={"old_pass":"abc123","new_pass":"xyz_789"}.
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("updatePass:onSuccess", result);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(AlterPwdActivity.this, "密码修改成功，请重新登录");
                        // The saved login is cleared before the broadcast is sent, so the stored
                        // state already reads as logged out when the broadcast goes out.
                        helper.setPreferenceBoolean("is_login", false);
                        helper.setPreferenceString("auth_token", "");
                        helper.setPreferenceLong("uid", 0);
                        helper.setPreferenceString("password", "");
                        Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
                        sendBroadcast(intent);
                        // This screen is popped first, then finishAllActivity closes whatever else
                        // the manager still tracks.
                        MyActivityManager.getInstance().popOneActivity(AlterPwdActivity.this);
                        MyActivityManager.getInstance().finishAllActivity();
                    } else {
                        // Any other status shows the server's desc text. If desc or status is
                        // missing, getString or getInt throws, the JSONException is only printed,
                        // and no message appears.
                        ToastUtils.show(AlterPwdActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The null-safe message is logged before the dialog is hidden.
                Log.e("updatePass:onError", String.valueOf(ex.getMessage()));
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                // xUtils runs this after every outcome, so the dialog is hidden once the request
                // ends, whichever callback came before.
                httpLocalDialog.gone();
            }
        });
    }
}
