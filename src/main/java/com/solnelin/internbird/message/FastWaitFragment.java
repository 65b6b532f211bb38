/*
 * Shows the signed-in user's pending quick-recruit invites in a pull-to-refresh list that fetches
 * further pages when the user scrolls to the end, and lets each row be answered. initBoot,
 * initView, initData and initEvent depend on one another in that order: later steps use the
 * helper, the backing list, the views and the adapter that earlier ones create. dhQuickList
 * fetches one page and either replaces or extends list_invite. The adapter callback, the row click
 * handler and the response callback all index that list by position. dhQuickResponse posts an
 * answer, drops the answered invite from the list and sends a broadcast naming the outcome.
 */
package com.solnelin.internbird.message;

import android.content.Intent;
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
import com.solnelin.internbird.help.CommonIntInterface;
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

public class FastWaitFragment extends BaseFragment {
    /**
     * Root view kept across onCreateView calls, so the layout is inflated once and reused.
     */
    private View mView;
    private LinearLayout llNoData;
    private ListView lvFast;
    private SwipeRefreshLayout srLayout;
    private FastCommonAdapter fastAdapter;
    private PreferenceHelper helper;
    private List<Invite> list_invite;
    /**
     * Next page to request: starts at 1, is reset to 1 by a pull-to-refresh, and is set to the
     * requested page plus one after a successful load.
     */
    private int page = 1;
    /**
     * Total page count, read only from a non-empty first page; an empty first page sets it to 0,
     * which turns off scroll loading and footer handling.
     */
    private int pages;
    /**
     * Timestamp taken from the first page's response and sent as the intern_list_ts header with
     * every later page.
     */
    private long first_timestamp;
    // True while a list request is out, so scrolling to the bottom does not ask for a page twice.
    private boolean isLoading;
    private long uId;
    private String auth_token;
    /**
     * Footer row, attached to the list only when there is more than one page; its text is set
     * after each load.
     */
    private View vFooter;
    private TextView tvFooterContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the first call the cached view may still be attached to an old parent; it is
        // detached below, because a view that already has a parent cannot be added to a new
        // container.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_fast_common, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        ViewGroup group = (ViewGroup) mView.getParent();
        if(group!=null){
            group.removeView(mView);
        }
        return mView;
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        list_invite = new ArrayList<Invite>();
    }

    @Override
    public void initView() {
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_fcFast);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvFast = (ListView) mView.findViewById(R.id.lv_fcFast);
        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        // Credentials sent as headers on every request; they default to 0 and an empty string when
        // nothing is stored.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        fastAdapter = new FastCommonAdapter(getActivity(), FastStyleEnum.FAST_WAIT);
        // The adapter reports a row position and an action code. Position indexes list_invite,
        // code 2 or 3 is forwarded as the response value, and any other code is ignored.
        fastAdapter.setFastCB(new CommonIntInterface() {
            @Override
            public void setCommonCallback(int... args) {
                List<Integer> list = new ArrayList<>();
                for(int a = 0;a<args.length;a++){
                    list.add(args[a]);
                }
                Invite invite = list_invite.get(list.get(0));
                switch(list.get(1)){
                    case 2:
                        dhQuickResponse(2, invite.getJob_id(), invite.getId(), invite.getTerm_id());
                        break;
                    case 3:
                        dhQuickResponse(3, invite.getJob_id(), invite.getId(), invite.getTerm_id());
                        break;
                }
            }
        });
        dhQuickList();
    }

    @Override
    public void initEvent() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. The footer is removed only if it could have been
                // added (pages > 1), so the first-page handling can attach it again without it
                // appearing twice.
                page = 1;
                if(pages>1){
                    lvFast.removeFooterView(vFooter);
                }
                dhQuickList();
            }
        });
        lvFast.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        // Another page is requested only when scrolling stops with the last row
                        // (footer included) visible, there is more than one page, page has not
                        // passed pages, and no request is in flight. With pages = 3, after page 3
                        // loads page becomes 4 and loading stops.
                        if(view.getLastVisiblePosition() == (view.getCount()-1) && pages>1 && page<=pages && !isLoading){
                            dhQuickList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvFast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped invite's job, passing intent_type 2 and
                // is_det false; position indexes list_invite directly.
                Intent job_det = new Intent(getActivity(), DetailWebActivity.class);
                job_det.putExtra("intent_type", 2);
                job_det.putExtra("is_det", false);
                job_det.putExtra("job_id", list_invite.get(position).getJob_id());
                startActivity(job_det);
            }
        });
    }

    /**
     * 快招的列表
     */
    public void dhQuickList(){
        // The answer is filed under the page asked for here, even if a refresh has reset page since.
        final int req_page = page;
        // GET request to the invite list endpoint carrying uid and auth_token headers, the page
        // number and status 1.
        RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/quickRecruitInvite/getListByUser", "get");
        params.addHeader("uid", ""+uId);
        params.addHeader("auth_token",auth_token);
        params.addBodyParameter("page", ""+page);
        params.addBodyParameter("status", "1");
        if(page>1){
            params.addHeader("intern_list_ts", ""+this.first_timestamp);
        }
        // Cleared only in onFinished, so success, error and JSON failure all allow the next scroll
        // load.
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("Success:quick_list:待处理",result);
                // The refresh spinner stops on any reply, even when its status is not 10000.
                srLayout.setRefreshing(false);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 changes the list or page. Any other status leaves page as
                    // it was, so the next load asks for the same page again.
                    if(jb.getInt("status") == 10000){
                        JSONObject jb_data = jb.getJSONObject("data");
                        List<Invite> list = JSON.parseArray(jb_data.getString("invites"), Invite.class);
                        // Later pages are appended and the adapter is notified. The first page
                        // instead replaces the whole list and reattaches the adapter.
                        if(req_page>1){
                            list_invite.addAll(list);
                            fastAdapter.setInviteList(list_invite);
                            fastAdapter.notifyDataSetChanged();
                        }else{
                            // An empty first page shows the no-data view, drops the old rows and
                            // stops paging.
                            if(list.size() == 0){
                                list_invite.clear();
                                fastAdapter.setInviteList(list_invite);
                                lvFast.setAdapter(fastAdapter);
                                pages = 0;
                                llNoData.setVisibility(View.VISIBLE);
                              }else{
                                llNoData.setVisibility(View.GONE);
                                // Old rows from a previous load are dropped before the fresh first
                                // page is added.
                                if(list_invite.size()!=0){
                                    list_invite.clear();
                                }
                                list_invite.addAll(list);
                                fastAdapter.setInviteList(list_invite);
                                pages = jb_data.getInt("pages");
                                first_timestamp = jb_data.getLong("timestamp");
                                if(pages>1){
                                    // The footer is added before setAdapter is called, since older
                                    // ListView versions accept footers only before an adapter is
                                    // set.
                                    lvFast.addFooterView(vFooter, null, false);
                                }
                                lvFast.setAdapter(fastAdapter);
                            }
                        }
                        // page has not moved on yet here. With pages = 3, after page 2 the
                        // footer reads loading; after page 3 it reads no more.
                        if(req_page<pages){
                            tvFooterContent.setText("正在加载...");
                        }else{
                            tvFooterContent.setText("没有更多了...");
                        }
                        // page is derived from req_page rather than incremented, so it stays
                        // consistent with the page this reply belongs to.
                        page = req_page + 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only the spinner stops; page is unchanged, so the same page
                // is requested on the next attempt.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isLoading = false;
            }
        });
    }

    /**
     * 快招响应
     */
    private void dhQuickResponse(final int response, int jid, final int id, int term_id){
        // Builds the option JSON from the response code, job id and invite id; term_id is included
        // only when it is non-zero.
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("response", response);
            jParams.put("jid", jid);
            jParams.put("id", id);
            if(term_id!=0){
                jParams.put("term_id", term_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST with the same uid and auth_token headers as the list request; the whole option JSON
        // is sent as one body parameter.
        RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/quickRecruit/response", "post");
        params.addHeader("uid", ""+uId);
        params.addHeader("auth_token",auth_token);
        params.addBodyParameter("option",jParams.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("success:快招响应",result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // On status 10000 the invite whose id matches is removed locally, without
                    // reloading the list from the server.
                    if(jb.getInt("status") == 10000){
                        for(int a = 0;a<list_invite.size();a++){
                            if(list_invite.get(a).getId() == id){
                                list_invite.remove(a);
                            }
                        }
                        // When the last invite is removed, the adapter is notified too and the
                        // no-data view is shown.
                        if(list_invite.size()!=0){
                            fastAdapter.setInviteList(list_invite);
                            fastAdapter.notifyDataSetChanged();
                        }else{
                            fastAdapter.notifyDataSetChanged();
                            llNoData.setVisibility(View.VISIBLE);
                        }
                        // Response 2 sends the FASTACCEPT broadcast and response 3 sends
                        // FASTREFUSE, so other screens can react to the outcome.
                        if(response == 2){
                            getActivity().sendBroadcast(new Intent("com.solnelin.internbird.message.FASTACCEPT"));
                        }else if(response == 3){
                            getActivity().sendBroadcast(new Intent("com.solnelin.internbird.message.FASTREFUSE"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed post is only logged; the invite stays in the list.
                Log.e("error:快招响应",String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-view analytics are started and ended under the running activity's name, paired
        // across onResume and onPause.
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));

    }
}
