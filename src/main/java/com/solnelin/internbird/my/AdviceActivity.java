/*
 * Collects a feedback text and an optional email and posts them to the /v1/feedback endpoint.
 * onCreate registers the screen with MyActivityManager. The init methods create the progress
 * dialog, bind the views and set the title, and the confirm listener hands the trimmed inputs to
 * dhFeedBack. dhFeedBack signs the request, shows the dialog while the HTTP call runs, and closes
 * the screen once the reply carries status 10000.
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
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AdviceActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private EditText etAdvice,etEmail;
    private Button btnConfirm;
    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_advice);
        // Popped again by the back button or by a status-10000 reply, so the manager's stack holds
        // this screen only while it is open.
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        etAdvice = findView(R.id.et_aAdvice);
        etEmail = findView(R.id.et_aEmail);
        btnConfirm = findView(R.id.btn_aConfirm);
    }

    @Override
    public void initData() {
        tvTitle.setText("意见反馈");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(AdviceActivity.this);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the feedback field is required; the email may stay empty and is then left
                // out of the request.
                if (etAdvice.length() == 0) {
                    ToastUtils.show(AdviceActivity.this, "请输入您的建议");
                } else {
                    String content = etAdvice.getText().toString().trim();
                    String email = etEmail.getText().toString().trim();
                    dhFeedBack(content, email);
                }
            }
        });
    }

    private void dhFeedBack(String content, String email) {
        // The same timestamp string feeds both the signature and the app_timestamp header, so both
        // must come from this single call.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/feedback", "post");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("content",content);
            // An empty email omits the key instead of sending "". For example, content "Nice app"
            // with no email gives {"content":"Nice app"}.
            if(!TextUtils.isEmpty(email)){
                jParams.put("email",email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/feedback");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        // The whole JSON object travels as one form field named option rather than as separate
        // parameters.
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("feedback:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 shows the toast and closes the screen. Any other status
                    // leaves the form open, and a reply without status throws into the catch
                    // below.
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(AdviceActivity.this, "意见反馈成功");
                        MyActivityManager.getInstance().popOneActivity(AdviceActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
                // String.valueOf turns a null exception message into the text "null", so the log
                // call never receives null.
                Log.e("feedback:onError", String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the dialog ends
                // hidden on every path.
                httpLocalDialog.gone();
            }
        });
    }
}
