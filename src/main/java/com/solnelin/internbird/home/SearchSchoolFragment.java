/*
 * Shows a paged list of school-channel jobs from the search endpoint, and lets the user refresh
 * it, load more by scrolling, change salary and education filters, or open a job's detail page.
 * Pull-to-refresh, a filter result and a search broadcast all restart the query the same way: they
 * set page to 1, drop the footer and call dhJSearch, the only request path. dhJSearch shares page,
 * pages, timestamp, reqSeq and isLoading with the scroll listener. Only the newest response is
 * applied, and load-more fires only when no request is pending.
 */
package com.solnelin.internbird.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SchoolAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PackageUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchSchoolFragment extends BaseFragment {

    private View mView;
    private ProgressHttpLocalDialog httpLocalDialog;
    private SwipeRefreshLayout srlSchool;
    private ListView lvSchoolJob;
    private View vFooter;
    private TextView tvFooterContent;
    private SchoolAdapter schoolAdapter;
    private List<Job> list_school_job;
    /**
     * Next page to request. It is reset to 1 on every restart and advanced only by an applied
     * success response.
     */
    private int page = 1;
    private int city_id = 0;
    private String key;
    /**
     * Taken from the page-1 response and sent as a header with every later page of the same query.
     */
    private long timestamp;
    /**
     * pages is the total page count reported with page 1. reqSeq numbers each issued request so
     * that callbacks from older requests can recognise themselves as stale.
     */
    private int pages, reqSeq;
    /**
     * True while the newest request is in flight, so reaching the list end cannot start a
     * duplicate load.
     */
    private boolean isLoading;

    /**
     * Index of the chosen salary option, sent as "pt". It starts at 0, the first option.
     */
    private int yearItem;
    private int eduItem;
    private ArrayList<String> list_year;
    private ArrayList<String> list_edu;
    /**
     * One flag per option, with indices matching list_year and list_edu. The arrays go to the
     * filter screen and come back in onActivityResult. Index 0 starts selected.
     */
    private boolean[] array_year_select;
    private boolean[] array_edu_select;

    private ImageView ivFilter;

    private SchoolReceiver schoolReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is created
        // again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_search_school, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void initBoot() {
        httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
        list_school_job = new ArrayList<>();
        schoolReceiver = new SchoolReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnelin.internbird.home.SEARCH");
        // Registered on the activity and unregistered in onDestroy while schoolReceiver is set.
        getActivity().registerReceiver(schoolReceiver, filter);
        list_year = new ArrayList<>();
        list_year.add("不限");
        list_year.add("小于3万");
        list_year.add("3万-6万");
        list_year.add("6万-10万");
        list_year.add("10万-20万");
        list_year.add("大于20万");
        list_year.add("面议");
        array_year_select = new boolean[list_year.size()];
        array_year_select[0] = true;
        list_edu = new ArrayList<>();
        list_edu.add("不限");
        list_edu.add("大专");
        list_edu.add("本科");
        list_edu.add("硕士");
        list_edu.add("博士及以上");
        array_edu_select = new boolean[list_edu.size()];
        array_edu_select[0] = true;
    }

    @Override
    public void initView() {
        srlSchool = (SwipeRefreshLayout) mView.findViewById(R.id.srl_school);
        srlSchool.setColorSchemeResources(R.color.font_green);
        lvSchoolJob = (ListView) mView.findViewById(R.id.lv_school_job);
        // The footer is inflated once, then added and removed as queries restart and finish.
        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
        ivFilter = (ImageView) mView.findViewById(R.id.iv_filter);
    }

    @Override
    public void initData() {
        // Casting assumes the host is SearchShowActivity. The first search runs here with its city
        // and keyword.
        city_id = ((SearchShowActivity)getActivity()).getCity().getCity_id();
        key = ((SearchShowActivity)getActivity()).getKey();
        schoolAdapter = new SchoolAdapter(getActivity());
        dhJSearch();
    }

    @Override
    public void initEvent() {
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SchoolFilterActivity.class);
                intent.putStringArrayListExtra("list_year", list_year);
                intent.putExtra("array_year_select", array_year_select);
                intent.putStringArrayListExtra("list_edu", list_edu);
                intent.putExtra("array_edu_select", array_edu_select);
                // The filter screen's answer arrives in onActivityResult and is matched on result
                // code 2, not on this request code.
                startActivityForResult(intent, 0);
            }
        });
        srlSchool.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The footer is removed before restarting so that the page-1 response can add it
                // back exactly once.
                if (lvSchoolJob.getFooterViewsCount() != 0) {
                    lvSchoolJob.removeFooterView(vFooter);
                }
                dhJSearch();
            }
        });
        lvSchoolJob.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //加载更多功能的代码
                        if (view.getLastVisiblePosition()==(view.getCount()-1)) {
                            // With pages = 3, page-1 success sets page to 2, later loads fetch 2
                            // and 3, and page then becomes 4, so the condition fails and loading
                            // stops.
                            if (pages > 1 && page <= pages && !isLoading) {
                                dhJSearch();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvSchoolJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Channel types 1 and 3 open the detail screen with is_det false. Every other type
                // opens it with is_det true.
                if (list_school_job.get(position).getChannel_type() == 1 || list_school_job.get(position).getChannel_type() == 3) {
                    Intent intent = new Intent(getActivity(), DetailWebActivity.class);
                    intent.putExtra("intent_type", 2);
                    intent.putExtra("is_det", false);
                    intent.putExtra("job_id", list_school_job.get(position).getJid());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailWebActivity.class);
                    intent.putExtra("intent_type", 2);
                    intent.putExtra("is_det", true);
                    intent.putExtra("job_id", list_school_job.get(position).getJid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        if (schoolReceiver != null) {
            getActivity().unregisterReceiver(schoolReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 applies new filters. Any other result leaves the current filters and
        // list untouched.
        switch (resultCode) {
            case 2:
                array_year_select = data.getBooleanArrayExtra("array_year_select");
                array_edu_select = data.getBooleanArrayExtra("array_edu_select");
                // The last true index wins. For {false,false,true,false,...}, yearItem becomes 2.
                // If no flag is true, yearItem keeps its previous value.
                for (int i = 0; i < array_year_select.length; i++) {
                    if (array_year_select[i]) {
                        yearItem = i;
                    }
                }
                for (int i = 0; i < array_edu_select.length; i++) {
                    if (array_edu_select[i]) {
                        eduItem = i;
                    }
                }
                page = 1;
                if (lvSchoolJob.getFooterViewsCount() != 0) {
                    lvSchoolJob.removeFooterView(vFooter);
                }
                // The progress dialog is shown only on a filter change. Both the success and error
                // callbacks hide it.
                httpLocalDialog.visible();
                dhJSearch();
                break;
        }
    }

    /**
     * Builds a GET request from city, optional keyword, filter indices, fixed channel types "3,4"
     * and the current page. It then applies the response either as a fresh first page or as an
     * appended page.
     */
    private void dhJSearch() {
        RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/b2/j/search", "get");
        params.addBodyParameter("cid", city_id + "");
        if (!TextUtils.isEmpty(key)) {
            params.addBodyParameter("k", key);
        }
        params.addBodyParameter("pt", yearItem + "");
        params.addBodyParameter("et", eduItem + "");
        params.addBodyParameter("ct", "3,4");
        params.addBodyParameter("page", page + "");
        if (page > 1) {
            params.addHeader("intern_list_ts", timestamp + "");
        }
        // The page and sequence number are captured now. If a restart happens before the response
        // arrives, reqSeq moves on and the older response is discarded at the seq check.
        final int reqPage = page, seq = ++reqSeq;
        isLoading = true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("s:JSearch", result);
                // A stale response returns before touching the refresh indicator or the dialog,
                // and the newer request's callback handles them.
                if (seq != reqSeq) return;
                srlSchool.setRefreshing(false);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    // Any status other than 10000 changes nothing, so page stays the same and the
                    // same page is requested again next time.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(jb_data.getString("jobs"), Job.class);
                        // A first page replaces the list, records pages and the timestamp, adds
                        // the footer only if more pages exist, and reattaches the adapter.
                        if (reqPage == 1) {
                            if (list_school_job.size() != 0) {
                                list_school_job.clear();
                            }
                            list_school_job.addAll(list);
                            schoolAdapter.setSchoolList(list_school_job);
                            pages = jb_data.getInt("pages");
                            if (pages > 1) {
                                // The footer is added as a non-selectable row, so tapping it does
                                // nothing.
                                lvSchoolJob.addFooterView(vFooter, null, false);
                                tvFooterContent.setText("正在加载...");
                            }
                            lvSchoolJob.setAdapter(schoolAdapter);
                            timestamp = jb_data.getLong("timestamp");
                            page = reqPage + 1;
                        } else {
                            list_school_job.addAll(list);
                            schoolAdapter.setSchoolList(list_school_job);
                            schoolAdapter.notifyDataSetChanged();
                            page = reqPage + 1;
                            // Reaching pages + 1 means the final page has been appended. With
                            // pages = 3, applying page 3 sets page to 4, and the footer is
                            // removed.
                            if (page == pages + 1) {
                                lvSchoolJob.removeFooterView(vFooter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The sequence is not checked here, so any failed request hides the indicators.
                // page is not advanced, so the next scroll to the end retries the same page.
                srlSchool.setRefreshing(false);
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Only the newest request clears the flag. An older request finishing must not
                // allow a load while a newer one is still pending.
                if (seq == reqSeq) isLoading = false;
            }
        });
    }

    /**
     * Receives the search screen's broadcast with a new city and keyword, then restarts the search
     * from page 1 with the current filters.
     */
    private class SchoolReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry a City under "city_filter". A missing extra would fail at
            // getCity_id.
            City city = (City) intent.getSerializableExtra("city_filter");
            city_id = city.getCity_id();
            key = intent.getStringExtra("key_filter");
            page = 1;
            if (lvSchoolJob.getFooterViewsCount() != 0) {
                lvSchoolJob.removeFooterView(vFooter);
            }
            dhJSearch();
        }
    }
}
