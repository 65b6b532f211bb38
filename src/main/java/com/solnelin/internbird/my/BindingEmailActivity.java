/*
 * Lets the user bind an email address: the entered address is checked for being non-empty and well
 * formed, then posted to /v1/sendEmail with signed headers plus the uid and auth token from
 * preferences. On status 10000 a toast is shown and finishAllActivity is called on the shared
 * activity manager; any other status shows the server's desc text.
 */
package com.solnelin.internbird.my;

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

public class BindingEmailActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private EditText etEmail;
    private Button btnConfirm;

    /**
     * Read from preferences in initData and sent as request headers with the send request.
     */
    private long uId;
    private String auth_token;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_binding_email);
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
        etEmail = findView(R.id.et_beEmail);
        btnConfirm = findView(R.id.btn_beConfirm);
    }

    @Override
    public void initData() {
        tvTitle.setText("绑定邮箱");

        // Needs helper, which initBoot creates, to exist already.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(BindingEmailActivity.this);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is validated here, and dhSendEmail reads and trims the field
                // again to build its request body.
                String email = etEmail.getText().toString().trim();
                if(TextUtils.isEmpty(email)){
                    ToastUtils.show(BindingEmailActivity.this, "请输入邮箱");
                }else if(!VerifyUtil.isEmail(email)){
                    ToastUtils.show(BindingEmailActivity.this, "错误的邮箱格式");
                }else {
                    dhSendEmail();
                }
            }
        });
    }

    private void dhSendEmail() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature covers the timestamp, path and method, so the path here must match the one
        // in the URL built below.
        String md5 = MD5Util.MD5(timestamp, "/v1/sendEmail", "post");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("address", etEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/sendEmail");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId+"");
        params.addHeader("auth_token", auth_token);
        // The address goes as JSON text inside the single form field option.
        params.addBodyParameter("option", jParams.toString());

        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("success:send_email", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    if(status == 10000){
                        ToastUtils.show(BindingEmailActivity.this, "邮箱验证发送成功，请稍后查看");
                        // Calls finishAllActivity on the shared manager, instead of popOneActivity
                        // as the back button does.
                        MyActivityManager.getInstance().finishAllActivity();
                    }else{
                        // A response without desc throws JSONException here; it is caught below
                        // and only logged, so no toast appears.
                        ToastUtils.show(BindingEmailActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only logs and hides the dialog; the typed address stays in the
                // field, so the user can tap confirm again.
                Log.e("error:send_email", String.valueOf(ex.getMessage()));
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
