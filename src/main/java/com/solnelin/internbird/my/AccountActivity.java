/*
 * Shows whether the user's phone and email are bound and opens the screens that change them.
 * initData reads uid and auth_token from preferences and calls dhUserGetInfo, whose signed GET to
 * /v1/user/getInfo fills the two binding labels. The email row decides what to do from its label
 * text, so that label is the only record of the bound state on this screen. Returning from the
 * phone or email screen with result code 31 repeats initData, which refreshes both labels.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private RelativeLayout rlPhone;
    private TextView tvPhoneBinding;
    private RelativeLayout rlEmail;
    private TextView tvEmailBinding;
    private RelativeLayout rlPwd;
    /**
     * Credentials read in initData and sent as the uid and auth_token headers. When nothing is
     * stored, uId falls back to 0 and auth_token to an empty string.
     */
    private long uId;
    private String auth_token;
    private PreferenceHelper helper;
    private ProgressHttpNewDialog httpNewDialog;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState, R.layout.activity_account);
        MyActivityManager.getInstance ().pushOneActivity (this);
    }

    @Override
    public void initBoot () {
        helper = new PreferenceHelper (this);
        httpNewDialog = new ProgressHttpNewDialog (this);
    }

    @Override
    public void initView () {
        llBack = (LinearLayout) findView (R.id.ll_cBack);
        tvTitle = (TextView) findView (R.id.tv_cTitle);
        rlPhone = (RelativeLayout) findView (R.id.rl_aPhone);
        tvPhoneBinding = (TextView) findView (R.id.tv_aPhoneBinding);
        rlEmail = (RelativeLayout) findView (R.id.rl_aEmail);
        tvEmailBinding = (TextView) findView (R.id.tv_aEmailBinding);
        rlPwd = (RelativeLayout) findView (R.id.rl_aPwd);
    }

    @Override
    public void initData () {
        tvTitle.setText ("我的账号");
        // helper comes from initBoot, which must run before this method.
        uId = helper.getPreferenceLong ("uid", 0L);
        auth_token = helper.getPreferenceString ("auth_token", "");
        dhUserGetInfo ();
    }

    @Override
    public void initEvent () {
        llBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                MyActivityManager.getInstance ().popOneActivity (AccountActivity.this);
            }
        });
        rlPhone.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent (AccountActivity.this, BindingPhoneActivity.class);
                // Started for a result so that onActivityResult can reload the labels; the phone
                // row opens whatever its current label says.
                startActivityForResult (intent, 1);
            }
        });
        rlEmail.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Compares against the exact text written by dhUserGetInfo, so both places must
                // use the same string. Before the first response, the label holds its layout text
                // and the binding screen opens.
                if (tvEmailBinding.getText ().toString ().trim ().equals ("已绑定")) {
                    ToastUtils.show (AccountActivity.this, "邮箱已绑定不可修改");
                } else {
                    Intent intent = new Intent (AccountActivity.this, BindingEmailActivity.class);
                    startActivityForResult (intent, 1);
                }
            }
        });
        rlPwd.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent (AccountActivity.this, AlterPwdActivity.class);
                // Opened without a result, so returning from it does not reload the account info.
                startActivity (intent);
            }
        });
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Only 31 triggers a refresh. requestCode is not checked, so either binding screen can
        // cause the refresh.
        if (resultCode == 31) {
            initData ();
        }
    }

    /**
     * 读取用户信息
     */
    private void dhUserGetInfo () {
        // One timestamp feeds both app_timestamp and the MD5 sign, so the two match for this
        // request.
        String timestamp = String.valueOf (System.currentTimeMillis ());
        String md5 = MD5Util.MD5 (timestamp, "/v1/user/getInfo", "get");
        RequestParams params = new RequestParams (getString(R.string.server_url) + "/v1/user/getInfo");
        params.addHeader ("app_timestamp", timestamp);
        params.addHeader ("app_key", "YOUR_APP_KEY");
        params.addHeader ("app_sign", md5);
        params.addHeader ("uid", uId + "");
        params.addHeader ("auth_token", auth_token);
        httpNewDialog.visible ();
        x.http ().get (params, new Callback.CommonCallback<String> () {
            @Override
            public void onSuccess (String result) {
                httpNewDialog.gone ();
                Log.e ("user_get_info:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject (result);
                    int status = jb.getInt ("status");
                    // For any status other than 10000, both labels keep their previous text.
                    if (status == 10000) {
                        JSONObject jb1 = jb.getJSONObject ("data");
                        JSONObject jb2 = jb1.getJSONObject ("user");
                        boolean phone_validated = jb2.getBoolean ("phone_validated");
                        boolean email_validated = jb2.getBoolean ("email_validated");
                        if (phone_validated) {
                            tvPhoneBinding.setText ("已绑定");
                        } else {
                            tvPhoneBinding.setText ("未绑定");
                        }
                        if (email_validated) {
                            tvEmailBinding.setText ("已绑定");
                            // Clearing the compound drawables removes any drawables around the
                            // label text once the email is bound, in line with the click handler
                            // that refuses changes.
                            tvEmailBinding.setCompoundDrawables (null, null, null, null);
                        } else {
                            tvEmailBinding.setText ("未绑定");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace ();
                }
            }

            @Override
            public void onError (Throwable ex, boolean isOnCallback) {
                httpNewDialog.gone ();
                // A failed request leaves both labels unchanged; String.valueOf turns a null
                // message into the text null.
                Log.e ("user_get_info:onError", String.valueOf (ex.getMessage ()));

            }

            @Override
            public void onCancelled (CancelledException cex) {
                httpNewDialog.gone ();
            }

            @Override
            public void onFinished () {
                // Runs after success, error or cancellation, so the dialog is hidden here again.
                httpNewDialog.gone ();
            }
        });

    }
}
