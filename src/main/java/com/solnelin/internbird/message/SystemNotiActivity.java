/*
 * Shows the server's notification list like a chat thread, with the newest messages at the bottom
 * and older pages loaded when the user settles the list at the top. initData reads the stored uid
 * and token, zeroes the stored unread count, and makes the first request. Each successful response
 * either fills the list or prepends an older page, and it advances page. A header row is shown
 * while older pages remain. Tapping a row routes on its type_id and URL path to a detail or web
 * screen. Back sets result 4 when the screen was opened with is_scheme.
 */
package com.solnelin.internbird.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SystemNotiAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.SystemNoti;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SystemNotiActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private ListView lvNoti;
    private View vHeader;
    private TextView tvHeaderContent;

    /**
     * Total page count taken from the first response; later requests stop once page passes it.
     */
    private int pages;
    /**
     * Timestamp taken from the first response and sent back as intern_list_ts on every later page
     * request.
     */
    private long timestamp_first;
    /**
     * Next page to request; it starts at 1 and rises by one after each successful load.
     */
    private int page = 1;
    /**
     * True while a list request is out, so settling at the top again does not ask for the same
     * page twice.
     */
    private boolean isLoading;

    private PreferenceHelper helper;
    private long uId;
    private String auth_token;

    private List<SystemNoti> list_noti;
    private SystemNotiAdapter notiAdapter;

    /**
     * Set from the launching intent; when true, both back paths report result 4 before closing.
     */
    private boolean is_scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_system_noti);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        list_noti = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        lvNoti = findView(R.id.plv_snNoti);

        // The inflated view is used as a header row labelled as a prompt for more messages; it is
        // only attached when the first response reports more than one page.
        vHeader = getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvHeaderContent = (TextView) vHeader.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);

        tvTitle.setText("校园君");
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");

        // Clears the stored system-message unread count as soon as the screen opens.
        helper.setPreferenceInt("share_message_system", 0);

        notiAdapter = new SystemNotiAdapter(this);

        dhNotiList();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gives the launching screen result 4 only for scheme launches; other launches
                // finish without setting a result here.
                if (is_scheme == true) {
                    setResult(4);
                }

                MyActivityManager.getInstance().popOneActivity(SystemNotiActivity.this);
            }
        });

        lvNoti.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 滚动到顶部时加载更早的消息
                        if (view.getFirstVisiblePosition() == 0) {

                            // page <= pages stops requests after the last page. For example, with
                            // pages = 3, page becomes 4 after page 3 loads and the check fails.
                            // isLoading blocks a repeat request while one is still pending.
                            if (page <= pages && !isLoading) {
                                dhNotiList();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        lvNoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The header row takes list position 0, so the position is shifted down by one to
                // index list_noti whenever the header is attached.
                if (lvNoti.getHeaderViewsCount() != 0){
                    position--;
                }

                Intent intent = new Intent();
                switch (list_noti.get(position).getType_id()) {
                    case 1:
                        if (!TextUtils.isEmpty(list_noti.get(position).getUrl())) {

                            Uri uri = Uri.parse(list_noti.get(position).getUrl());
                            // The path is split on "/". For example, "/det/123" gives ["", "det",
                            // "123"], so index 1 is the first segment and the last element is the
                            // numeric id.
                            String[] strs = uri.getPath().split("/");

                            // A URL whose last segment is not an integer opens nothing.
                            if (VerifyUtil.isInteger(strs[strs.length - 1])) {
                                intent.setClass(SystemNotiActivity.this, DetailWebActivity.class);
                                intent.putExtra("intent_type", 2);
                                intent.putExtra("job_id", Integer.parseInt(strs[strs.length - 1]));
                                // "det" and "job" set is_det; any other first segment leaves
                                // is_det unset.
                                switch (strs[1]) {
                                    case "det":
                                        intent.putExtra("is_det", true);
                                        break;
                                    case "job":
                                        intent.putExtra("is_det", false);
                                        break;
                                }

                                startActivity(intent);
                            }

                        } else {
                            ToastUtils.show(SystemNotiActivity.this, "url为空");
                        }

                        break;

                    case 2:
                        if (!TextUtils.isEmpty(list_noti.get(position).getUrl())) {
                            Uri company_uri = Uri.parse(list_noti.get(position).getUrl());
                            String[] company_strs = company_uri.getPath().split("/");

                            if (VerifyUtil.isInteger(company_strs[company_strs.length - 1])) {
                                intent.setClass(SystemNotiActivity.this, DetailWebActivity.class);
                                intent.putExtra("intent_type", 1);
                                // A company link uses intent_type 1 with company_id, while a job
                                // link above uses intent_type 2 with job_id.
                                intent.putExtra("company_id", Integer.parseInt(company_strs[company_strs.length - 1]));
                                startActivity(intent);
                            }

                        } else {
                            ToastUtils.show(SystemNotiActivity.this, "url为空");
                        }
                        break;

                    case 3:
                    {
                        // Types 3 and 4 pass the raw URL to AdActivity without checking it for
                        // empty. Type 5 and unknown types do nothing.
                        intent.setClass(SystemNotiActivity.this, AdActivity.class);
                        intent.putExtra("url", list_noti.get(position).getUrl());
                        startActivity(intent);
                        break;
                    }

                    case 4:
                    {
                        intent.setClass(SystemNotiActivity.this, AdActivity.class);
                        intent.putExtra("url", list_noti.get(position).getUrl());
                        startActivity(intent);
                        break;
                    }

                    case 5:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        helper.setPreferenceInt("fra_id", 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (is_scheme == true) {
                setResult(4);
            }

            MyActivityManager.getInstance().popOneActivity(this);
        }

        // The activity is popped first, and then the key still goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    private void dhNotiList() {
        // uid and auth_token are sent as headers even when nothing is stored, in which case they
        // are "0" and "".
        final RequestParams params = HttpHelp.getRequestParams(this, "/v1/notification/list", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");

        if (page > 1) {
            params.addHeader("intern_list_ts", timestamp_first + "");
        }

        // isLoading is cleared in onFinished, which xUtils calls after success, error or cancel,
        // so a failed request does not block later scroll loads.
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.e("success:noti", result);

                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 changes the list; other statuses and parse errors leave it
                    // unchanged.
                    switch (jb.getInt("status")) {
                        case 10000:
                            JSONObject jb_data = jb.getJSONObject("data");
                            List<SystemNoti> list = JSON.parseArray(jb_data.getString("notifications"), SystemNoti.class);

                            // Older pages are prepended one item at a time at index 0, which
                            // reverses them. For example, [a, b] added to [x, y] gives [b, a, x,
                            // y], the same order the first page gets below.
                            if (page > 1) {
                                for (int i = 0; i < list.size(); i++) {
                                    list_noti.add(0, list.get(i));
                                }

                                notiAdapter.setSystemNoti(list_noti);
                                notiAdapter.notifyDataSetChanged();

                                // Moves the list to about the end of the newly inserted block, so
                                // the view does not jump to the top.
                                lvNoti.setSelection(list.size() - 1);

                                page++;

                                // After the last page has loaded, the header is removed because
                                // nothing older is left.
                                if (page == pages + 1) {
                                    lvNoti.removeHeaderView(vHeader);
                                }
                            } else {
                                // A page-1 response replaces everything, and it is stored reversed
                                // so the last item the server sent ends up first.
                                if (list_noti.size() != 0) {
                                    list_noti.clear();
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    list_noti.add(list.get(list.size() - 1 - i));
                                }

                                notiAdapter.setSystemNoti(list_noti);

                                pages = jb_data.getInt("pages");
                                timestamp_first = jb_data.getLong("timestamp");

                                if (pages > 1) {
                                    // The header must be added before setAdapter on the next line.
                                    // Passing false makes the header unselectable, so taps on it
                                    // never reach the item click handler.
                                    lvNoti.addHeaderView(vHeader, null, false);
                                    tvHeaderContent.setText("查看更多消息");
                                }

                                lvNoti.setAdapter(notiAdapter);
                                // Scrolls to the last, newest item after the first load.
                                lvNoti.setSelection(list_noti.size() - 1);

                                page++;
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isLoading = false;
            }
        });
    }
}
