/*
 * Shows the signed-in user's saved jobs in a pull-to-refresh list loaded page by page from the
 * favorite list endpoint, and lets a long press either send a resume for a job or remove it from
 * the saved list. Each request is signed from a fresh millisecond timestamp and carries the uid
 * and auth_token read from preferences in initData. The refresh listeners and the async callbacks
 * share three pieces of state: the page counter, the list_job backing list and the intern_list_ts
 * value. Page 1 replaces the list and records intern_list_ts, later pages append rows and send it
 * back, and failed later-page loads roll page back.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的收藏-职位收藏
 */
public class JobCollectFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls, so the list and its adapter survive the fragment's
     * view being rebuilt.
     */
    private View mView;
    /**
     * One-based page number sent to the list endpoint; pull-up raises it before the request and
     * the failure paths lower it again.
     */
    private int page = 1;

    private JobAdapter jobAdapter;
    /**
     * Rows shown by jobAdapter; the click handlers subtract one from the ListView position to
     * index into this list.
     */
    private List<Job> list_job;
    private PullToRefreshListView plvJob;

    private String auth_token;
    /**
     * intern_list_ts holds the timestamp from the last successful page-1 response and is sent as a
     * header with every later page.
     */
    private long uId, intern_list_ts;
    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;
    private ProgressHttpNewDialog httpNewDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only once; later calls reuse the cached view.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_job_collect,null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A reused view may still be attached to the previous container, and Android throws if a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup vg = (ViewGroup) mView.getParent();
        if (null != vg) {
            vg.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from the first page, so the list replaces whatever
        // was shown before.
        page = 1;
        dhFavoriteList();
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
        httpNewDialog = new ProgressHttpNewDialog(getActivity());
        list_job = new ArrayList<>();
    }

    @Override
    public void initView() {
        plvJob = (PullToRefreshListView) mView.findViewById(R.id.plv_job);

    }

    @Override
    public void initData() {
        // With no stored session, uid 0 and an empty token are sent as they are.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
    }

    @Override
    public void initEvent() {
        // 下拉刷新与上拉加载
        plvJob.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                dhFavoriteList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; if the load fails, dhFavoriteList lowers it again, so
                // the next pull-up asks for the same page.
                page++;
                dhFavoriteList();
            }
        });
        // 列表操作处理
        plvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("intent_type", 2);
                // The ListView position is one higher than the list_job index, so position 1 opens
                // the first saved job.
                intent.putExtra("job_id", list_job.get(position-1).getJid());
                startActivity(intent);
            }
        });
        plvJob.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The job is captured now because the dialog callbacks run later, after the user
                // picks an action.
                final Job job = list_job.get(position - 1);
                DialogCollect dialogCollect = new DialogCollect(getActivity(), "job");
                dialogCollect.show();
                dialogCollect.setCollectCB(new DialogCollect.CollectCallback() {
                    @Override
                    public void setDeliverCB() {
                        dhDelivery(job.getJid(), job.getUser_id(), job.getCompany_id());
                    }
                    @Override
                    public void setDeleteCB() {
                        // position - 1 is the list_job index that dhFavoriteCancel removes once
                        // the server accepts the cancel.
                        dhFavoriteCancel(job.getJid(), position - 1);
                    }
                });
                // Returning true consumes the long press, so the item click listener isn't also
                // triggered.
                return true;
            }
        });
    }

    /**
     * 获取职位收藏列表
     */
    private void dhFavoriteList() {
        // The same timestamp goes into the app_timestamp header and into the signature, so both
        // must come from this one value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/favorite/list", "get");
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/favorite/list");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        // Only follow-up pages carry the value saved from page 1; a page-1 request receives a new
        // one in its response.
        if (page > 1) params.addHeader("intern_list_ts", intern_list_ts + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("type", "job");
        httpNewDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpNewDialog.gone();
                // The pull indicator is stopped before parsing, so it ends for either pull
                // direction even when the response is rejected.
                plvJob.onRefreshComplete();
                Log.e("favorite_list_job:success",result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    // 10000 is the success status checked by every call in this fragment.
                    if (10000 == jObject.getInt("status")) {
                        JSONObject jb = jObject.getJSONObject("data");
                        JSONArray ja = jb.getJSONArray("favorites");
                        // Later pages are appended to the current rows and reuse the adapter built
                        // by the page-1 branch.
                        if (page > 1) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jb1 = ja.getJSONObject(i);
                                Job job = new Job();
                                job.setJid(jb1.getInt("jid"));
                                job.setCompany_id(jb1.getInt("company_id"));
                                job.setUser_id(jb1.getLong("user_id"));
                                job.setName(jb1.getString("name"));
                                job.setCity(jb1.getString("city"));
                                job.setCity_id(jb1.getInt("city_id"));
                                job.setWorkdays(jb1.getInt("workdays"));
                                job.setMin_payment(jb1.getInt("min_payment"));
                                job.setMax_payment(jb1.getInt("max_payment"));
                                job.setRefresh_time(jb1.getLong("refresh_time"));
                                job.setCompany_name(jb1.getString("company_name"));
                                job.setCompany_avatar(jb1.getString("company_avatar"));
                                list_job.add(job);
                            }
                        } else {
                            // Page 1 replaces the rows, stores the new timestamp and installs a
                            // fresh adapter.
                            if (list_job.size() != 0) list_job.clear();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jb1 = ja.getJSONObject(i);
                                Job job = new Job();
                                job.setJid(jb1.getInt("jid"));
                                job.setCompany_id(jb1.getInt("company_id"));
                                job.setUser_id(jb1.getLong("user_id"));
                                job.setName(jb1.getString("name"));
                                job.setCity(jb1.getString("city"));
                                job.setCity_id(jb1.getInt("city_id"));
                                job.setWorkdays(jb1.getInt("workdays"));
                                job.setMin_payment(jb1.getInt("min_payment"));
                                job.setMax_payment(jb1.getInt("max_payment"));
                                job.setRefresh_time(jb1.getLong("refresh_time"));
                                job.setCompany_name(jb1.getString("company_name"));
                                job.setCompany_avatar(jb1.getString("company_avatar"));
                                list_job.add(job);
                            }
                            intern_list_ts = jb.getLong("timestamp");
                            jobAdapter = new JobAdapter(getActivity());
                            jobAdapter.setJobList(list_job);
                            plvJob.setAdapter(jobAdapter);
                        }
                        // A multiple of 10 rows is taken to mean more pages may follow. With 20
                        // rows after page 2 the list allows pulling from both ends; with 17 rows,
                        // or after an empty page, only pull-down stays.
                        if (list_job.size() % 10 == 0 && ja.length() > 0) {
                            plvJob.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            plvJob.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Runs for both branches, so appended rows reach the adapter too.
                        jobAdapter.setJobList(list_job);
                        jobAdapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON also rolls the page back, but rows parsed before the bad
                    // entry stay in list_job, and on page 1 the list has already been cleared.
                    if (page > 1) page--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpNewDialog.gone();
                Log.e("favorite_list:error", String.valueOf(ex.getMessage()));
                plvJob.onRefreshComplete();
                // A network failure on a later page undoes the increment, so a retry asks for the
                // same page.
                if (page > 1) page--;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                httpNewDialog.gone();
            }

            @Override
            public void onFinished() {
                httpNewDialog.gone();
            }
        });
    }



    /**
     * 取消收藏
     */
    private void dhFavoriteCancel(int id, final int pos) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Signed for the POST cancel path; the id goes as a string inside the JSON sent in the
        // option body field.
        String md5 = MD5Util.MD5(timestamp, "/v1/favorite/cancel", "post");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("type", "job");
            jParams.put("id", id + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/favorite/cancel");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("favorite_success", result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (10000 == jObject.getInt("status")) {
                        // pos was captured at long-press time; the row is removed locally only
                        // after the server accepts the cancel, with no reload.
                        list_job.remove(pos);
                        jobAdapter.setJobList(list_job);
                        jobAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
                Log.e("favorite_cancel:error", String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }

    /**
     * 简历投递
     */
    private void dhDelivery(int job_id, long job_user_id, int job_company_id) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Same signing scheme as the list call, over the resume delivery path.
        String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/delivery", "post");
        JSONObject jParams = new JSONObject();
        try {
            // Unlike the cancel call, the ids are put in as numbers.
            jParams.put("job_id", job_id);
            jParams.put("job_user_id", job_user_id);
            jParams.put("job_company_id", job_company_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/delivery");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("success:delivery", result);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    if (10000 == jb.getInt("status")) {
                        ToastUtils.show(getActivity(), "简历投递成功");
                    } else {
                        // Any other status shows the server's desc text; a reply without desc
                        // throws and is only logged.
                        ToastUtils.show(getActivity(), jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("error:delivery", String.valueOf(ex.getMessage()));
                // A network failure shows no toast; the user only sees the dialog close.
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
