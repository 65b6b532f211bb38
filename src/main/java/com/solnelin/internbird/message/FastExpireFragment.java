/*
 * Shows a pull-to-refresh, paged list of invites requested with status 4 for the uid and
 * auth_token kept in preferences, and opens a detail screen when a row is tapped. dhQuickList is
 * the one loader: the swipe listener resets page to 1 before calling it, and the scroll listener
 * calls it again when the list comes to rest on its last row. Its callback either replaces the
 * rows from a first page or appends a later page, then moves page on and sets the footer text. It
 * also keeps pages and first_timestamp for the next request. page, pages, isLoading and
 * list_invite are shared between these listeners and the callback.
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

public class FastExpireFragment extends BaseFragment {

    /**
     * Inflated once and kept, so the list and its loaded rows survive when the fragment's view is
     * asked for again.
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
     * Next page to request, counting from 1; it becomes the requested page plus one after each
     * answer with status 10000.
     */
    private int page = 1;
    /**
     * Total pages from the last non-empty first page; it is 0 until then and after an empty first
     * page, which keeps the scroll loader off.
     */
    private int pages;
    /**
     * Timestamp returned with page 1, sent back as the intern_list_ts header on every later page.
     */
    private long first_timestamp;
    // True while a list request is out, so scrolling to the bottom does not ask for a page twice.
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call sits inside this check, so it runs only when the layout is first
        // inflated, not when the kept view is handed back.
        if (mView ==null){
            mView = inflater.inflate(R.layout.fragment_fast_common, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A kept view may still hang on the container from an earlier pass, and Android refuses to
        // add a view that already has a parent, so it is detached first.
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
    }

    @Override
    public void initView() {
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_fcFast);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvFast = (ListView) mView.findViewById(R.id.lv_fcFast);
        // The footer is only built here; it joins the list when a first page reports more than one
        // page.
        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        // Read once and reused as headers on every request this fragment sends.
        uId = helper.getPreferenceLong("uid", 0L);
        auth_token = helper.getPreferenceString("auth_token", "");
        //为抢过期
        fastAdapter = new FastCommonAdapter(getActivity(), FastStyleEnum.FAST_EXPIRE);
        dhQuickList();
    }

    @Override
    public void initEvent() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1, and the footer is taken off first because a
                // non-empty first page adds it again when pages > 1, which would otherwise leave
                // two footers.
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
                // Only the idle state is handled, so the bottom check runs once when scrolling
                // stops rather than on every frame.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // With pages = 3 the list asks for page 2, then page 3, then stops because
                        // page has become 4. isLoading keeps a second idle event from sending the
                        // same page while one is still out.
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
                // The footer is added as not selectable, so clicks land only on invite rows and
                // position indexes list_invite directly.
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
        // This status value picks which invites the list holds; the same request with status 3
        // feeds the refused list.
        params.addBodyParameter("status",4+"");
        // Page 1 sends no timestamp and gets a fresh one in the answer; later pages send that one
        // back.
        if (page>1){
            params.addHeader("intern_list_ts",first_timestamp+"");
        }
        // Cleared only in onFinished, which xUtils calls after success, error and cancel alike.
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("Success:quick_list：已过期",result);
                // The spinner stops before parsing, so it ends even when the body is malformed or
                // carries another status.
                srLayout.setRefreshing(false);
                JSONObject jb;
                try {
                    jb = new JSONObject(result);
                    // Any other status leaves rows, page and footer untouched, so the same page is
                    // asked for on the next idle scroll.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");
                        List<Invite> list = JSON.parseArray(jb_data.getString("invites"), Invite.class);
                        // The adapter is already on the ListView from page 1, so appending and
                        // notifying is enough here.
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
                                    // Passing false makes the footer unselectable; it is added
                                    // before setAdapter so the ListView wraps the adapter together
                                    // with its footer.
                                    lvFast.addFooterView(vFooter, null, false);
                                }
                                // Setting the adapter again rebinds the list to the replaced rows.
                                lvFast.setAdapter(fastAdapter);
                            }else {
                                // The old rows go too, so none stays behind the no-data view.
                                list_invite.clear();
                                fastAdapter.setInviteList(list_invite);
                                lvFast.setAdapter(fastAdapter);
                                // Zero pages turns the scroll loader off and makes the footer
                                // check below choose the "no more" text.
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
                    // A malformed answer is only logged; page stays where it was, so the same page
                    // can be fetched again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // page does not move on failure, so the next idle scroll at the bottom retries the
                // same page.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Clearing the flag here rather than in onSuccess lets loading resume after errors
                // and cancellations too.
                isLoading = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a page record under the running activity's name and onPause ends it
        // under the same name, keeping the two paired.
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }
}
