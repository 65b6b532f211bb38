/*
 * Lets the user report a job by picking one of three fixed reasons from a bottom popup and typing
 * a description, then posts both to the report endpoint for the job id passed in the intent.
 * initData fills the reason list and reads the job id and the saved uid and token, which the click
 * handlers and dhDetReport use later. A report is sent only when the trimmed description is
 * non-empty and the reason label no longer shows its prompt. On a success status the screen shows
 * a toast and closes itself.
 */
package com.solnelin.internbird.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Describe: 职位详情页面的举报界面
 */
public class AccuseActivity extends BaseActivity {
    /**
     * Shown while the report request runs and hidden in both onSuccess and onError, so both
     * callbacks must keep calling gone().
     */
    private ProgressHttpLocalDialog httpLocalDialog;

    private LinearLayout llBack;
    private TextView tvTitle;
    private EditText etDescribe;
    private TextView tvReason;
    private Button btnSure;

    /**
     * Reason choices offered by the popup. The popup reports a position that is read back as an
     * index into this list, so the order in which initData adds them is the order shown.
     */
    private List<String> list_accuse;

    private PreferenceHelper helper;
    /**
     * User id and token are read from preferences in initData and sent as request headers. When
     * nothing is saved they fall back to the defaults given there.
     */
    private long uId;
    private String auth_token;

    /**
     * Defaults to 0 when the intent has no job_id extra, and it is appended to the report path.
     */
    private int jid; //当前的岗位id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_accuse);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        list_accuse = new ArrayList<>();
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        etDescribe = findView(R.id.et_describe);
        tvReason = findView(R.id.tv_reason);
        btnSure = findView(R.id.btn_sure);
    }

    @Override
    public void initData() {
        tvTitle.setText("举报");

        list_accuse.add("虚假信息");
        list_accuse.add("职位信息与实际不符");
        list_accuse.add("其他原因");

        jid = getIntent().getIntExtra("job_id",0);

        uId = helper.getPreferenceLong("uid",0L);
        auth_token = helper.getPreferenceString("auth_token","");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(AccuseActivity.this);
            }
        });

        //举报原因菜单
        tvReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindowBottom pb = new PopWindowBottom(AccuseActivity.this,list_accuse);
                pb.showAtLocation(tvReason, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);

                // The chosen position indexes list_accuse. The label switches to the normal text
                // colour so it no longer looks like the prompt.
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int keywordPos) {
                        tvReason.setText(list_accuse.get(keywordPos));
                        tvReason.setTextColor(ContextCompat.getColor(AccuseActivity.this,R.color.font_center_black));
                    }
                });
            }
        });

        //举报确认按钮
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description is reported first, even when no reason has been chosen
                // either. Because of trim(), a description made only of spaces counts as empty.
                if (etDescribe.getText().toString().trim().length() == 0) {
                    ToastUtils.show(AccuseActivity.this,"请详述举报原因");
                }else if (tvReason.getText().toString().equals("请选择举报原因")) {
                    ToastUtils.show(AccuseActivity.this,"请选择举报原因");
                } else {
                    dhDetReport(tvReason.getText().toString(),etDescribe.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 投诉/举报某一职位
     */
    private void dhDetReport(String title,String desc) {
        // Title and description are packed into one JSON object and sent as the single form field
        // option, for example {"title":"虚假信息","desc":"..."}.
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("title",title);
            jParams.put("desc",desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For job id 42 the request goes to /v1/det/report/42 with parameters built by HttpHelp.
        // The uid and token travel as headers, not in the body.
        RequestParams params = HttpHelp.getRequestParams(this,"/v1/det/report/"+jid,"post");
        params.addHeader("uid",""+uId);
        params.addHeader("auth_token",auth_token);
        params.addBodyParameter("option",jParams.toString());

        httpLocalDialog.visible();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();

                Log.e("success", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 10000 counts as success. Any other status, or a body that is not
                    // JSON, leaves the screen open with the dialog already hidden.
                    if (jsonObject.getInt("status") == 10000) {
                        ToastUtils.show(AccuseActivity.this, "举报成功");
                        MyActivityManager.getInstance().popOneActivity(AccuseActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request only hides the dialog, with no message to the user, and submit
                // can be tapped again.
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
