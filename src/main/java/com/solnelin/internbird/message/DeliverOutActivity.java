/*
 * Shows a paged list of the user's 外网 job deliveries, loaded from the server by dhDetList. Page 1
 * comes from the first load or from pull-to-refresh, replaces the list, stores the server
 * timestamp and total page count, and adds a loading footer when there is more than one page.
 * Later pages are requested when scrolling stops on the last row, send the stored timestamp, and
 * are appended. page always holds the next page to request, and isLoading blocks scroll-triggered
 * requests while one is in flight. Leaving through the back button or the back key sets result
 * code 4 when the screen was opened with is_scheme.
 */
package com.solnelin.internbird.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.DeliverOutAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 外网投递记录
 */
public class DeliverOutActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle, tvFooterContent;
    private SwipeRefreshLayout srLayout;
    private ListView lvDeliverOut;

    private DeliverOutAdapter deliverOutAdapter;

    private PreferenceHelper helper;

    private long uId;
    private String auth_token;
    private List<Job> list_deliver;

    /**
     * page is the next page to request. It starts at 1, goes back to 1 on refresh, and becomes the
     * requested page plus 1 after each success.
     */
    private int page = 1;
    /**
     * The timestamp from the page-1 answer is sent as a header with every later page.
     */
    private long intern_list_ts; //实习岗位时间戳
    /**
     * pages stays 0 until the first success, which keeps the scroll check from loading more before
     * then.
     */
    private int pages; //总页数
    /**
     * True while a list request is out, so scrolling to the bottom does not ask for a page twice.
     */
    private boolean isLoading;

    /**
     * The footer is inflated once and reused. It is added when pages > 1 and removed on refresh or
     * after the last page loads.
     */
    private View vFooter;
    private boolean is_scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deliver_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        list_deliver = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        srLayout = findView(R.id.srl_deliver_out);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvDeliverOut = findView(R.id.lv_deliver_out);
        vFooter = getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);
        tvTitle.setText("外网投递");
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");

        deliverOutAdapter = new DeliverOutAdapter(this);

        dhDetList();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_scheme) {
                    // Result code 4 is set only for a scheme launch, and the screen then closes
                    // the same way in both cases.
                    setResult(4);
                }
                MyActivityManager.getInstance().popOneActivity(DeliverOutActivity.this);
            }
        });
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The footer is removed before the page-1 request because that answer adds it
                // again when pages > 1, and removing it first keeps it from being added twice.
                if (lvDeliverOut.getFooterViewsCount() != 0) {
                    lvDeliverOut.removeFooterView(vFooter);
                }
                dhDetList();
            }
        });
        lvDeliverOut.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        /* 当滚动停止 */
                        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                            /* 加载更多数据 */
                            if (pages > 1 && page <= pages && !isLoading) {
                                dhDetList();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        lvDeliverOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                /* 跳转网页 */
                Intent intent = new Intent(DeliverOutActivity.this, DetailWebActivity.class);
                intent.putExtra("intent_type", 2);
                intent.putExtra("is_det", true);
                // There is no header view, so the position indexes list_deliver directly.
                intent.putExtra("job_id", list_deliver.get(position).getJid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume writes 2 to the "fra_id" preference.
        helper.setPreferenceInt("fra_id", 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (is_scheme) {
                setResult(4);
            }
            MyActivityManager.getInstance().popOneActivity(DeliverOutActivity.this);
        }
        // The back key still reaches super after the screen is popped.
        return super.onKeyDown(keyCode, event);
    }

    //获取外网投递记录列表
    private void dhDetList() {
        // The answer is filed under the page asked for here, even if a refresh has reset page since.
        final int req_page = page;
        RequestParams params = HttpHelp.getRequestParams(DeliverOutActivity.this, "/v1/private/getDetConditionList", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");
        if (page > 1) {
            // The timestamp is sent only for later pages, since page 1 is the request that
            // supplies it.
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }

        // isLoading is cleared in onFinished, after the request ends in any way.
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                srLayout.setRefreshing(false);
                Log.e("success:det_list", result);

                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(jb_data.getString("jobs"), Job.class);

                        // The branch checks the captured page, not the field, so a refresh that
                        // runs meanwhile does not change how this answer is handled.
                        if (req_page > 1) {
                            list_deliver.addAll(list);
                            deliverOutAdapter.setDeliverList(list_deliver);
                            deliverOutAdapter.notifyDataSetChanged();

                            page = req_page + 1;
                            // For example, with pages 3, loading page 3 sets page to 4, which
                            // equals pages + 1, so the footer is removed.
                            if (page == pages + 1) {
                                lvDeliverOut.removeFooterView(vFooter);
                            }
                        } else {
                            if (list_deliver.size() != 0) {
                                list_deliver.clear();
                            }
                            list_deliver.addAll(list);
                            deliverOutAdapter.setDeliverList(list_deliver);

                            intern_list_ts = jb_data.getLong("timestamp");
                            pages = jb_data.getInt("pages");

                            if (pages > 1) {
                                // The footer is added unselectable before setAdapter, which older
                                // versions of ListView require for footers.
                                lvDeliverOut.addFooterView(vFooter, null, false);
                                tvFooterContent.setText("正在加载...");
                            }
                            lvDeliverOut.setAdapter(deliverOutAdapter);
                            page = req_page + 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failure only stops the spinner. page is unchanged, so the next scroll to the
                // bottom asks for the same page again.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                isLoading = false;
            }
        });
    }
}
