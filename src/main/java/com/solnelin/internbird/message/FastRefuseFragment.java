/*
 * Shows the same paged, pull-to-refresh invite list as the expired view but requests status 3, and
 * reloads it from page 1 whenever a com.solnelin.internbird.message.FASTREFUSE broadcast arrives.
 * dhQuickList is the one loader, reached from initData, the swipe listener, the scroll listener at
 * the last row and, through initData, the broadcast receiver. Its callback replaces the rows from
 * a first page or appends a later page, then advances page and updates the footer text. page,
 * pages, isLoading and list_invite are shared by all these callers and the callback. The receiver
 * is registered on the activity in initBoot and removed in onDestroy.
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

public class FastRefuseFragment extends BaseFragment {

    /**
     * Inflated once and kept, so the list and its rows survive when the fragment's view is asked
     * for again.
     */
    private View mView;
    private LinearLayout llNoData;
    private SwipeRefreshLayout srLayout;
    private ListView lvFast;
    private View vFooter;
    private TextView tvFooterContent;
    private PreferenceHelper helper;
    private FastCommonAdapter fastAdapter;
    private List<Invite> list_invite;
    private String auth_token;
    private long uId;
    /**
     * Next page to request, counting from 1; reset to 1 by refresh and by every initData call.
     */
    private int page = 1;
    /**
     * Pages reported by the last non-empty first page; 0 before that and after an empty first
     * page, which disables loading on scroll.
     */
    private int pages;
    /**
     * Timestamp from page 1, sent back as the intern_list_ts header on every later page.
     */
    private long first_timestamp;
    // True while a list request is out, so scrolling to the bottom does not ask for a page twice.
    private boolean isLoading;

    /**
     * Held so onDestroy can unregister the same instance that initBoot registered.
     */
    private FastRefuseReceiver refuseReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call runs only on first inflation; a kept view is returned without it.
        if (mView ==null){
            mView = inflater.inflate(R.layout.fragment_fast_common, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A kept view may still belong to an earlier container, and Android will not add a view
        // that has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent!=null){
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        list_invite = new ArrayList<Invite>();

        refuseReceiver = new FastRefuseReceiver();
        // Only intents with this action reach the receiver, and each one triggers a full reload
        // through initData.
        IntentFilter filter = new IntentFilter("com.solnelin.internbird.message.FASTREFUSE");
        // Registered on the activity rather than the fragment, so it outlives the fragment's view
        // until onDestroy removes it.
        getActivity().registerReceiver(refuseReceiver,filter);
    }

    @Override
    public void initView() {
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_fcFast);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvFast = (ListView) mView.findViewById(R.id.lv_fcFast);
        // Built once; added to the list only when a first page reports more than one page.
        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        // Re-read on every initData call, so a broadcast reload uses the uid and token stored at
        // that moment.
        uId = helper.getPreferenceLong("uid", 0L);
        auth_token = helper.getPreferenceString("auth_token", "");
        // A new adapter is built on every call. The ListView gets it when the first page arrives.
        fastAdapter = new FastCommonAdapter(getActivity(), FastStyleEnum.FAST_REFUSE);
        // page is reset here because the broadcast receiver calls initData again after earlier
        // pages have loaded. The page-1 reload adds the footer again, so it is removed first.
        page = 1;
        // On the first call pages is still 0, so nothing is removed.
        if (pages > 1){
            lvFast.removeFooterView(vFooter);
        }
        dhQuickList();
    }

    @Override
    public void initEvent() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts at page 1; the footer comes off because a non-empty
                // first page adds it back when pages > 1.
                page = 1;
                if (pages > 1){
                    lvFast.removeFooterView(vFooter);
                }
                dhQuickList();
            }
        });

        lvFast.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // With pages = 3 the list fetches page 2, then page 3, then stops because
                        // page has become 4. isLoading stops a second idle event from repeating a
                        // request still in flight.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && pages > 1 && page <= pages && !isLoading){
                            dhQuickList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        lvFast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The unselectable footer takes no clicks, so position always indexes list_invite.
                Intent intent = new Intent(getActivity(), DetailWebActivity.class);
                intent.putExtra("intent_type", 2);
                intent.putExtra("is_det", false);
                intent.putExtra("job_id",list_invite.get(position).getJob_id());
                startActivity(intent);
            }
        });
    }

    public void dhQuickList(){
        // The answer is filed under the page asked for here, even if a refresh has reset page since.
        final int req_page = page;
        RequestParams params = HttpHelp.getRequestParams(getActivity(),  "/v1/quickRecruitInvite/getListByUser", "get");
        params.addHeader("uid", uId+"");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page",page+"");
        // This status value picks the refused invites; the expired list sends status 4 on the same
        // path.
        params.addBodyParameter("status",3+"");
        // Only later pages carry the first page's timestamp; page 1 gets a new one in its answer.
        if (page>1){
            params.addHeader("intern_list_ts",first_timestamp+"");
        }
        // Cleared only in onFinished, which runs after success, error and cancel.
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("Success:quick_list：已拒绝",result);
                // Stops the spinner before parsing, so it ends even if parsing fails or the status
                // differs.
                srLayout.setRefreshing(false);
                JSONObject jb;
                try {
                    jb = new JSONObject(result);
                    // Any other status changes nothing, so the same page is requested on the next
                    // idle scroll.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");
                        List<Invite> list = JSON.parseArray(jb_data.getString("invites"), Invite.class);
                        // Later pages append to rows the ListView already shows through the
                        // adapter set with page 1.
                        if (req_page>1){
                            list_invite.addAll(list);
                            fastAdapter.setInviteList(list_invite);
                            fastAdapter.notifyDataSetChanged();
                        }else {
                            if (list.size()!=0){
                                llNoData.setVisibility(View.GONE);
                                //此处如若不清空，则会重复
                                if (list_invite.size()!=0){
                                    list_invite.clear();
                                }
                                list_invite.addAll(list);
                                fastAdapter.setInviteList(list_invite);
                                // pages and first_timestamp are read only from a non-empty first
                                // page. An empty first page stops paging.
                                pages= jb_data.getInt("pages");
                                first_timestamp = jb_data.getLong("timestamp");
                                if (pages > 1){
                                    // Added unselectable and before setAdapter, so the ListView
                                    // wraps the adapter together with the footer.
                                    lvFast.addFooterView(vFooter, null, false);
                                }
                                lvFast.setAdapter(fastAdapter);
                            }else {
                                // The old rows go too, so none stays behind the no-data view.
                                list_invite.clear();
                                fastAdapter.setInviteList(list_invite);
                                lvFast.setAdapter(fastAdapter);
                                // Zero pages turns off the scroll loader, and the footer check
                                // below then picks the "no more" text.
                                pages = 0;
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // This is checked before page moves on, so with pages = 2 the footer
                        // reads "loading" after page 1 and "no more" after page 2.
                        if (req_page < pages){
                            tvFooterContent.setText("正在加载...");
                        }else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        page = req_page + 1;
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged, and page stays put for a retry.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // page does not move on failure, so the next idle scroll at the bottom repeats the
                // same page.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Clearing here lets loading resume after errors and cancellations, not just
                // successes.
                isLoading = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a page record under the running activity's name; onPause ends it under the same
        // name.
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }

    public class FastRefuseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initBoot on the same activity.
        getActivity().unregisterReceiver(refuseReceiver);
    }
}
