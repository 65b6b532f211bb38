/*
 * Shows the signed-in user's quick-recruitment invites with status "2" in a paged list, with
 * pull-to-refresh and loading of the next page when scrolled to the bottom. dhQuickList is the one
 * request path, used by initData, the refresh listener, the scroll listener and the broadcast
 * receiver. Its callback replaces the rows for page 1 or appends them for later pages, and updates
 * the shared page, pages, first_timestamp, footer text and list_invite. isLoading covers the time
 * a request is out. Tapping a row opens DetailWebActivity for that invite's job id.
 */
package com.solnelin.internbird.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.FastCommonAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Invite;
import com.solnelin.internbird.help.FastStyleEnum;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PackageUtil;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * ClassName: FastAcceptFragment
 */
public class FastAcceptFragment extends BaseFragment {

    /**
     * Preference values loaded in initData and sent as request headers; reloaded whenever the
     * accept broadcast arrives.
     */
    private long uId;
    private String auth_token;
    private int page = 1;
    /**
     * Total page count, taken from the server's first page; 0 until a non-empty first page
     * arrives, and again after an empty one.
     */
    private int pages;
    /**
     * True while a list request is out, so scrolling to the bottom does not ask for the same page
     * again.
     */
    private boolean isLoading;
    private SwipeRefreshLayout srLayout;
    private ListView lvFast;
    private LinearLayout llNoData;
    private TextView tvFooterContent;
    private List<Invite> list_invite;
    private FastCommonAdapter fastAdapter;
    private PreferenceHelper helper;
    private View mView;
    private View vFooter;
    private FastAcceptReceiver acceptReceiver;
    /**
     * Timestamp from the last non-empty first-page response, sent as the intern_list_ts header on
     * every later page.
     */
    private long first_timestamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so reopening the fragment keeps its widgets and
        // list; super.onCreateView runs only on that first inflation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_fast_common, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A cached view may still be attached to the parent from an earlier creation, and a view
        // can have only one parent, so it is detached before being returned.
        ViewGroup vp = (ViewGroup) mView.getParent();
        if (vp != null) {
            vp.removeView(mView);
        }
        return mView;
    }


    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        list_invite = new ArrayList<>();
        acceptReceiver = new FastAcceptReceiver();
        IntentFilter filter = new IntentFilter("com.solnelin.internbird.message.FASTACCEPT");
        // Reloads the list when FastWaitFragment broadcasts an accepted invite; unregistered in
        // onDestroy.
        getActivity().registerReceiver(acceptReceiver, filter);
    }

    @Override
    public void initView() {
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_fcFast);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvFast = (ListView) mView.findViewById(R.id.lv_fcFast);
        // The footer is inflated once here and added or removed by the first-page response and the
        // refresh paths; its text is set after each successful reply.
        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView)vFooter.findViewById(R.id.tv_fContent);

    }

    @Override
    public void initData() {
        uId = helper.getPreferenceLong("uid", 0L);
        auth_token = helper.getPreferenceString("auth_token", "");
        // A new adapter is made on every reload; the list only receives it through setAdapter in
        // the first-page response.
        fastAdapter = new FastCommonAdapter(getActivity(), FastStyleEnum.FAST_ACCEPT);
        // Resets to the first page so a reload after a broadcast replaces the list instead of
        // appending to it. The first-page response adds the footer again, so it is removed first.
        page = 1;
        // The footer is only added when a first page reported more than one page, so the removal
        // uses the same test.
        if (pages > 1) {
            lvFast.removeFooterView(vFooter);
        }
        dhQuickList();
    }

    @Override
    public void initEvent() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as initData, but keeps the current adapter and the uid and token read
                // earlier.
                page = 1;
                if (pages > 1) {
                    lvFast.removeFooterView(vFooter);
                }
                dhQuickList();
            }
        });

        lvFast.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        // Fires only when scrolling stops with the last position in view, which is
                        // the footer whenever it is attached.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // After a success, page already holds the next page to fetch. With
                            // pages=3, once page 3 has loaded page is 4, 4 <= 3 fails, and no
                            // further request is made.
                            if (pages > 1 && page <= pages && !isLoading) {
                                dhQuickList();
                            }
                        }
                        break;
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        lvFast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailWebActivity.class);
                intent.putExtra("intent_type", 2);
                intent.putExtra("is_det", false);
                // position is used directly as an index into list_invite.
                intent.putExtra("job_id", list_invite.get(position).getJob_id());
                startActivity(intent);
            }
        });
    }

    /**
     * 快捷招聘列表
     */
    public void dhQuickList() {
        // The answer is filed under the page asked for here, even if a refresh has reset page since.
        final int req_page = page;
        RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/quickRecruitInvite/getListByUser", "get");
        // Headers take uId and auth_token as they stand at call time; a reload through initData
        // reads them again first.
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("status", "2");
        // Only pages after the first send the first page's timestamp; page 1 gets a fresh one back
        // in its response.
        if (page > 1) {
            params.addHeader("intern_list_ts", first_timestamp+"");
        }
        // Cleared in onFinished, so a failed request does not block later scroll loading.
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("Success:quick_list：已接受", result);
                // The refresh spinner stops on any reply, including one whose status is not 10000.
                srLayout.setRefreshing(false);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Any other status leaves the rows, page and footer text unchanged.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");
                        List<Invite> list = JSON.parseArray(jb_data.getString("invites"), Invite.class);
                        if (req_page > 1) {
                            list_invite.addAll(list);
                            fastAdapter.setInviteList(list_invite);
                            fastAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the no-data view, drops the old rows
                            // and stops paging.
                            if (list.size() != 0) {
                                llNoData.setVisibility(View.GONE);
                                if (list_invite.size() != 0) {
                                    list_invite.clear();
                                }
                                list_invite.addAll(list);
                                //设置Adapter
                                fastAdapter.setInviteList(list_invite);
                                //获取总页数
                                pages = jb_data.getInt("pages");
                                first_timestamp = jb_data.getLong("timestamp");
                                if (pages > 1) {
                                    lvFast.addFooterView(vFooter, null, false);
                                }
                                // The footer is added before setAdapter, which older Android
                                // versions require for list footers.
                                lvFast.setAdapter(fastAdapter);
                            } else {
                                list_invite.clear();
                                fastAdapter.setInviteList(list_invite);
                                lvFast.setAdapter(fastAdapter);
                                // pages=0 fails the pages > 1 test in the scroll listener, so an
                                // empty list never asks for more.
                                pages = 0;
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // Compared before page moves on. With pages=3, pages 1 and 2 show
                        // "loading" and page 3 shows "no more".
                        if ( req_page < pages) {
                            tvFooterContent.setText("正在加载...");
                        }else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        // page moves on only after a 10000 reply, so a failed page is asked for
                        // again on the next bottom scroll.
                        page = req_page + 1;
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; page stays as it was.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // An error only stops the spinner; rows and page are untouched.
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

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are keyed by the running activity's name, so onPause closes the same
        // page this opens.
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBoot.
        getActivity().unregisterReceiver(acceptReceiver);
    }

    public class FastAcceptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads uid and token again and reloads from page 1.
            initData();
        }
    }
}
