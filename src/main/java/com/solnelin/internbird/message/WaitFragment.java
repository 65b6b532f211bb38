/*
 * Shows the current user's job list, fetched from /v1/private/getConditionList with status 2, and
 * pages through it with pull-to-refresh. initBoot creates the preference helper, the progress
 * dialog, the job list and a login broadcast receiver. initView binds widgets from the cached
 * mView. initData reads the login state from preferences and either shows the not-logged-in panel
 * or requests page 1. dhGetConditionList sends a signed GET whose callback parses jobs into the
 * shared jobs list, builds or reuses the adapter and switches the pull mode, so page, jobs and
 * intern_list_ts are shared between the pull listeners and that callback.
 */
package com.solnelin.internbird.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.adapter.MessageChildAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WaitFragment extends BaseFragment {

    private View mView;
    private LinearLayout llNoLogin;
    private TextView tvGoLogin;
    private LinearLayout llNoData;
    private PullToRefreshListView plvMessageChild;
    private MessageChildAdapter messageChildAdapter;

    /**
     * 登录的广播接收器
     */
    private WaitReceiver waitReceiver;
    /**
     * Login state and credentials are re-read from preferences on each initData. When nothing is
     * stored, uId falls back to 0 and auth_token to an empty string, and both are still sent as
     * request headers.
     */
    private boolean is_login;
    private long uId;
    private String auth_token;
    /**
     * Timestamp taken from a non-empty page-1 response and sent as a header with each later page,
     * so pages after the first are requested against the first page's timestamp.
     */
    private long intern_list_ts;
    /**
     * Page number starting at 1. It is reset to 1 on pull-down and in initData, increased by one
     * on pull-up, and given back when that pull-up fails.
     */
    private int page = 1;
    /**
     * Jobs shown in the list, in server order. Page 1 replaces its contents, later pages append to
     * it, and item clicks index into it.
     */
    private List<Job> jobs;
    private PreferenceHelper preferenceHelper;
    private ProgressHttpNewDialog httpNewDialog;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in mView, so later calls return the same view
        // with its widget state intact.
        if (mView == null) {
            mView = inflater.inflate (R.layout.fragment_message_child, null);
            super.onCreateView (inflater, container, savedInstanceState);
        }
        //缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) mView.getParent ();
        if (parent != null) {
            parent.removeView (mView);
        }
        return mView;
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        // Relies on initBoot having registered waitReceiver on this same activity; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getActivity ().unregisterReceiver (waitReceiver);
    }

    @Override
    public void initBoot () {
        preferenceHelper = new PreferenceHelper (getActivity ());
        httpNewDialog = new ProgressHttpNewDialog (getActivity ());
        //注册登录广播接收器
        waitReceiver = new WaitReceiver ();
        jobs = new ArrayList<> ();
        // Any broadcast with this action reloads the list through WaitReceiver, so a login made
        // elsewhere refreshes this fragment without recreating it.
        IntentFilter filter = new IntentFilter ("com.tutou.internbird.activity.LOGIN_ACTION");
        getActivity ().registerReceiver (waitReceiver, filter);
    }

    @Override
    public void initView () {
        // mView must already have been inflated by onCreateView, because every lookup goes through
        // it.
        llNoLogin = (LinearLayout) mView.findViewById (R.id.ll_nologin);
        tvGoLogin = (TextView) mView.findViewById (R.id.tv_nlGoLogin);
        llNoData = (LinearLayout) mView.findViewById (R.id.ll_nodata);
        plvMessageChild = (PullToRefreshListView) mView.findViewById (R.id.plv_mcMessage);
        plvMessageChild.getRefreshableView ().setSelector (getResources ().getDrawable (R.drawable.list_item_bg));
    }

    @Override
    public void initData () {
        // Needs preferenceHelper from initBoot and the views from initView, so both must run
        // before this method.
        is_login = preferenceHelper.getPreferenceBoolean ("is_login", false);
        uId = preferenceHelper.getPreferenceLong ("uid", 0L);
        auth_token = preferenceHelper.getPreferenceString ("auth_token", "");
        // When logged out, only the login panel stays visible and no request is made.
        if (!is_login) {
            llNoLogin.setVisibility (View.VISIBLE);
            llNoData.setVisibility (View.GONE);
            plvMessageChild.setVisibility (View.GONE);
        } else {
            llNoLogin.setVisibility (View.GONE);
            // Resetting page before the request makes the callback take the page-1 branch, which
            // replaces the list instead of appending to it.
            page = 1;
            dhGetConditionList ();
        }
    }

    @Override
    public void initEvent () {
        plvMessageChild.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener2<ListView> () {
            @Override
            public void onPullDownToRefresh (PullToRefreshBase<ListView> refreshView) {
                page = 1;
                dhGetConditionList ();
            }

            @Override
            public void onPullUpToRefresh (PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request so that dhGetConditionList asks for the
                // next one; the callback gives the page back on error.
                page++;
                dhGetConditionList ();
            }
        });
        plvMessageChild.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                //职位详情
                Intent intent = new Intent (getActivity (), JobDetailsActivity.class);
                intent.putExtra ("intent_type", 2);
                // The position is reduced by one before indexing jobs, so the first job row is
                // expected at list position 1. For example, a tap at position 3 opens jobs.get(2).
                intent.putExtra ("job_id", jobs.get (position - 1).getJid ());
                startActivity (intent);
            }
        });
        tvGoLogin.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent (getActivity (), LoginActivity.class);
                startActivity (intent);
            }
        });
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only result code 11 triggers a reload; any other result leaves the list as it is.
        if (resultCode == 11) {
            initData ();
        }
        super.onActivityResult (requestCode, resultCode, data);
    }

    private void dhGetConditionList () {
        // The same timestamp string goes into app_timestamp and into the MD5 sign, so the two
        // headers always match within one request.
        String timestamp = String.valueOf (System.currentTimeMillis ());
        String md5 = MD5Util.MD5 (timestamp, "/v1/private/getConditionList", "get");
        RequestParams params = new RequestParams (getString(R.string.server_url) + "/v1/private/getConditionList");
        params.addHeader ("app_timestamp", timestamp);
        params.addHeader ("app_key", "YOUR_APP_KEY");
        params.addHeader ("app_sign", md5);
        params.addHeader ("uid", uId + "");
        params.addHeader ("auth_token", auth_token);
        params.addBodyParameter ("page", page + "");
        params.addBodyParameter ("status", 2 + "");
        // Page 1 is sent without intern_list_ts; the value that page returns is then sent with
        // page 2 onwards.
        if (page > 1) {
            params.addHeader ("intern_list_ts", intern_list_ts + "");
        }
        httpNewDialog.visible ();
        x.http ().get (params, new Callback.CommonCallback<String> () {
            @Override
            public void onSuccess (String result) {
                Log.e ("待沟通:onSuccess", result);
                httpNewDialog.gone ();
                // The pull indicator is closed before parsing, so it stops even when the JSON is
                // malformed and the catch block is taken.
                plvMessageChild.onRefreshComplete ();
                try {
                    JSONObject jb = new JSONObject (result);
                    int status = jb.getInt ("status");
                    JSONObject jObject = jb.getJSONObject ("data");
                    // Any status other than 10000 leaves the list and the pull mode unchanged,
                    // and gives a pulled-up page back.
                    if (status == 10000) {
                        JSONArray ja = jObject.getJSONArray ("jobs");
                        if (page > 1) {
                            // An empty later page only shows a toast. The page counter keeps its
                            // advanced value, and the mode check below then turns pull-up off.
                            if (ja.length () == 0) {
                                ToastUtils.show (getActivity (), "没有更多数据");
                            } else {
                                for (int i = 0; i < ja.length (); i++) {
                                    JSONObject jb1 = ja.getJSONObject (i);
                                    Job job = new Job ();
                                    job.setJid (jb1.getInt ("job_id"));
                                    job.setName (jb1.getString ("name"));
                                    job.setCreate_time (jb1.getLong ("create_time"));
                                    job.setDeadline (jb1.getLong ("deadline"));
                                    job.setDelivery_time (jb1.getLong ("delivery_time"));
                                    job.setCompany_name (jb1.getString ("company_name"));
                                    job.setCity (jb1.getString ("city"));
                                    job.setWorkdays (jb1.getInt ("workdays"));
                                    job.setEducation (jb1.getInt ("education"));
                                    job.setMin_payment (jb1.getInt ("min_payment"));
                                    job.setMax_payment (jb1.getInt ("max_payment"));
                                    job.setStatus (jb1.getInt ("status"));
                                    jobs.add (job);
                                }
                            }
                        } else {
                            // An empty first page hides the list and shows the no-data panel;
                            // intern_list_ts keeps its earlier value.
                            if (ja.length () == 0) {
                                llNoData.setVisibility (View.VISIBLE);
                                plvMessageChild.setVisibility (View.GONE);
                            } else {
                                llNoData.setVisibility (View.GONE);
                                plvMessageChild.setVisibility (View.VISIBLE);
                                // jobs is cleared only once a non-empty first page has arrived, so
                                // a pull-down refresh replaces the old rows instead of doubling
                                // them.
                                if (jobs.size () != 0) {
                                    jobs.clear ();
                                }
                                intern_list_ts = jObject.getLong ("timestamp");
                                for (int i = 0; i < ja.length (); i++) {
                                    JSONObject jb1 = ja.getJSONObject (i);
                                    Job job = new Job ();
                                    job.setJid (jb1.getInt ("job_id"));
                                    job.setName (jb1.getString ("name"));
                                    job.setCreate_time (jb1.getLong ("create_time"));
                                    job.setDeadline (jb1.getLong ("deadline"));
                                    job.setDelivery_time (jb1.getLong ("delivery_time"));
                                    job.setCompany_name (jb1.getString ("company_name"));
                                    job.setCity (jb1.getString ("city"));
                                    job.setWorkdays (jb1.getInt ("workdays"));
                                    job.setEducation (jb1.getInt ("education"));
                                    job.setMin_payment (jb1.getInt ("min_payment"));
                                    job.setMax_payment (jb1.getInt ("max_payment"));
                                    job.setStatus (jb1.getInt ("status"));
                                    jobs.add (job);
                                }
                            }
                            // A new adapter is built for every page-1 response, including an empty
                            // one; later pages reuse this adapter in the update below.
                            messageChildAdapter = new MessageChildAdapter (getActivity ());
                            messageChildAdapter.setMessageList (jobs);
                            plvMessageChild.setAdapter (messageChildAdapter);
                        }
                        // Pull-up stays on only while the total is a multiple of 10 and this page
                        // returned rows. After 10 jobs the mode is BOTH; after 17 jobs, or after
                        // an empty page 3, it becomes PULL_FROM_START.
                        if (jobs.size () % 10 == 0 && ja.length () > 0) {
                            plvMessageChild.setMode (PullToRefreshBase.Mode.BOTH);
                        } else {
                            plvMessageChild.setMode (PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Runs for both branches. On a later page, this relies on
                        // messageChildAdapter having been created by an earlier page-1 response.
                        messageChildAdapter.setMessageList (jobs);
                        messageChildAdapter.notifyDataSetChanged ();
                    } else if (page > 1) {
                        page--;
                    }
                } catch (JSONException e1) {
                    // A parse error leaves page at its advanced value and the list unchanged.
                    e1.printStackTrace ();
                }
            }

            @Override
            public void onError (Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text null before logging.
                Log.e ("待沟通:onError", String.valueOf (ex.getMessage ()));
                httpNewDialog.gone ();
                plvMessageChild.onRefreshComplete ();
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancelled (CancelledException cex) {
                // Cancellation only hides the dialog; the pull indicator and the page counter are
                // left as they were.
                httpNewDialog.gone ();
            }

            @Override
            public void onFinished () {
                // xUtils calls onFinished after success, error or cancellation, so the dialog is
                // hidden here once more whatever the outcome.
                httpNewDialog.gone ();
            }
        });
    }

    /**
     * 登录的广播接收器
     */
    public class WaitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            // A login broadcast re-reads the credentials and, when logged in, reloads page 1.
            initData ();
        }
    }
}
