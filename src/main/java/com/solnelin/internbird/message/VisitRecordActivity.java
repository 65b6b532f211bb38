/*
 * Shows visitor statistics: today's visitor count, total views and a list of recent visitors. The
 * data comes from a single request made in initData, and a progress dialog is shown while that
 * request runs. The response fills both counters, replaces list_visitor and attaches the adapter.
 * Tapping a visitor opens the company detail screen for that row's cid. Back sets result 4 when
 * the screen was opened with is_scheme.
 */
package com.solnelin.internbird.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.VisitRecordAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.VisitorRecent;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VisitRecordActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;

    private TextView tvTodayCount;
    private TextView tvAllCount;
    private ListView lvRecord;

    private PreferenceHelper helper;
    private long uId;
    private String auth_token;

    /**
     * Shown when the stats request starts and hidden in onSuccess and onError.
     */
    private ProgressHttpNewDialog httpNewDialog;

    /**
     * Starts empty and is replaced by the parsed recent_visitor list; the click handler indexes it
     * directly because the list has no header rows.
     */
    private List<VisitorRecent> list_visitor;
    private VisitRecordAdapter recordAdapter;

    private boolean is_scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visit_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpNewDialog = new ProgressHttpNewDialog(this);
        list_visitor = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);

        tvTodayCount = findView(R.id.tv_vrTodayCount);
        tvAllCount = findView(R.id.tv_vrAllCount);
        lvRecord = findView(R.id.lv_vrRecord);
    }

    @Override
    public void initData() {
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);

        tvTitle.setText("来访记录");

        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");

        // Clears the stored visit-message unread count when the screen opens.
        helper.setPreferenceInt("share_message_visit", 0);

        dhQuickInfo();

        // Created after the request is sent. xUtils delivers the response on the main thread after
        // initData returns, so the adapter already exists when the response is handled.
        recordAdapter = new VisitRecordAdapter(this);
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gives the launching screen result 4 only for scheme launches.
                if (is_scheme == true) {
                    setResult(4);
                }

                MyActivityManager.getInstance().popOneActivity(VisitRecordActivity.this);
            }
        });

        lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // intent_type 1 with company_id opens the company detail; the id comes from the
                // tapped visitor's cid.
                Intent intent = new Intent(VisitRecordActivity.this, DetailWebActivity.class);
                intent.putExtra("intent_type", 1);
                intent.putExtra("company_id", list_visitor.get(position).getCid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        helper.setPreferenceInt("fra_id",2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (is_scheme == true) {
                setResult(4);
            }

            // The activity is popped first, and then the key still goes to the default handling.
            MyActivityManager.getInstance().popOneActivity(this);
        }

        return super.onKeyDown(keyCode, event);
    }


    private void dhQuickInfo() {
        final RequestParams params = HttpHelp.getRequestParams(this, "/v1/quickRecruit/getStatsInfo", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);

        httpNewDialog.visible();

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.e("success:quick_info", result);

                // The dialog is hidden before parsing, so it closes even when the status is not
                // 10000 or the JSON is malformed.
                httpNewDialog.gone();

                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 fills the screen; any other status leaves the counters and
                    // list empty.
                    switch (jb.getInt("status")) {
                        case 10000:
                            JSONObject jb_stats_info = jb.getJSONObject("data").getJSONObject("stats_info");

                            String todayCount = jb_stats_info.getString("today_visitor_num");
                            String allCount = jb_stats_info.getString("views");

                            // The counts come back as strings and get fixed suffixes for people
                            // and times. For example, "5" is shown as 5人.
                            tvTodayCount.setText(todayCount + "人");
                            tvAllCount.setText(allCount + "次");

                            list_visitor = JSON.parseArray(jb_stats_info.getString("recent_visitor"), VisitorRecent.class);
                            recordAdapter.setVisitList(list_visitor);

                            // The adapter is attached only here, so the list shows no rows until a
                            // successful response arrives.
                            lvRecord.setAdapter(recordAdapter);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                httpNewDialog.gone();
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
