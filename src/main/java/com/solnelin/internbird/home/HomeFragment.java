/*
 * Shows the home screen: a pull-to-refresh list of jobs paged from the server's /v1/j/list
 * endpoint, topped by an ad banner built from /v1/ad/list. onCreateView builds the view once and
 * wires the listeners. Every job load goes through dhJList, which reads the shared page and cId
 * fields. A successful first-page load replaces the adapter and then calls dhAdList to rebuild the
 * banner header. Pulling down, or picking a city in CityActivity, removes the banner, resets page
 * to 1 and reloads, while pulling up raises page and appends.
 */
package com.solnelin.internbird.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.HomeVpAdapter;
import com.solnelin.internbird.adapter.JobAdapter;
import com.solnelin.internbird.bean.Ads;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Home Page
 */
public class HomeFragment extends Fragment {

    /**
     * Root view kept across onCreateView calls, so the layout, data and listeners are built only
     * once per fragment instance.
     */
    private View mView;

    private RelativeLayout rlTitle;
    private LinearLayout llSubscription;
    private LinearLayout llSearch;
    private ListView lvJob;
    /**
     * Banner header inflated in dhAdList; it is null until the first ad response arrives and is
     * removed before every page-1 reload, so a new banner is never stacked on the old one.
     */
    private View header;
    private TextView tvCity;

    private PullToRefreshListView plvJob;

    private ViewPager vpViewPager;
    /**
     * One indicator dot per ad, indexed like urls; setImageBackground highlights exactly one of
     * them.
     */
    private ImageView[] tips;
    private List<ImageView> viewList;
    private HomeVpAdapter vpAdapter;

    private JobAdapter jobAdapter;
    /**
     * Backs the adapter: a page-1 response replaces it with a fresh list, and later pages are
     * appended to it.
     */
    private List<Job> jobs;

    private ProgressHttpNewDialog httpNewDialog;

    /**
     * Filled in the same loop as urls, so index i of both lists describes the same ad.
     */
    private List<Ads> list_ads;
    private List<String> urls;

    /**
     * Taken from the page-1 response's option object and sent as the intern_list_ts header on
     * every later page.
     */
    private long timestamp_first;

    /**
     * City id from the last CityActivity result; 0 means no cid parameter is sent.
     */
    private int cId;
    /**
     * 1-based page of the job list: pull-up raises it before requesting, and failed requests lower
     * it again.
     */
    private int page = 1;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused fragment instance keeps its view, so inflation and setup run only on the first
        // call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_home, null);
            initBoot();
            initView();
            initData();
            initEvent();
        }
        // A cached view may still be attached to the container of an earlier creation; Android
        // throws when a view that already has a parent is added, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /**
     * Creates the dialog and empty lists, which must exist before initData triggers dhJList.
     */
    private void initBoot() {
        httpNewDialog = new ProgressHttpNewDialog(getActivity());
        list_ads = new ArrayList<>();
        urls = new ArrayList<>();
        jobs = new ArrayList<>();
    }

    private void initView() {
        rlTitle = (RelativeLayout) mView.findViewById(R.id.rl_hTitleBg);
        llSubscription = (LinearLayout) mView.findViewById(R.id.ll_hSubscription);
        tvCity = (TextView) mView.findViewById(R.id.tv_hCity);
        llSearch = (LinearLayout) mView.findViewById(R.id.ll_fSearch);
        plvJob = (PullToRefreshListView) mView.findViewById(R.id.plv_hJob);
    }

    /**
     * Starts with a fixed city label and cid 0, so the first request carries no city filter.
     */
    private void initData() {
        tvCity.setText("全国");
        dhJList(0);
    }


    private void initEvent() {
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityActivity.class);
                // The chosen city comes back through onActivityResult.
                startActivityForResult(intent, 10);
            }
        });

        llSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubScriptionActivity.class);
                startActivity(intent);
            }
        });

        plvJob.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The banner is dropped here and re-added by dhAdList once the page-1 response
                // succeeds.
                plvJob.getRefreshableView().removeHeaderView(header);
                page = 1;
                dhJList(cId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request; dhJList's callbacks lower it again if loading
                // fails.
                page++;
                dhJList(cId);
            }
        });

        plvJob.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts header rows too; at 0 or 1 the title bar is transparent
                // over the top of the list, and from 2 on it turns green.
                if (firstVisibleItem < 2) {
                    rlTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                } else {
                    rlTitle.setBackgroundColor(getResources().getColor(R.color.font_green));
                }
            }
        });

        plvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("intent_type", 2);
                // position includes the list's header views, so they are subtracted to index jobs;
                // with two headers, position 2 maps to jobs.get(0).
                intent.putExtra("job_id", jobs.get(position - ((ListView) parent).getHeaderViewsCount()).getJid());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on CityActivity returning result code 10 with a City in the intent_city extra.
        if (resultCode == 10) {
            City city = (City) data.getSerializableExtra("intent_city");
            tvCity.setText(city.getCity_name());
            // Kept so that later pull-down and pull-up requests keep the same city filter.
            cId = city.getCity_id();
            plvJob.getRefreshableView().removeHeaderView(header);
            page = 1;
            dhJList(city.getCity_id());
        }
    }

    /**
     * selectItems is a dot index from 0 to tips.length - 1; a value outside that range leaves
     * every dot in the normal style.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.iv_dot);
            } else {
                tips[i].setBackgroundResource(R.drawable.iv_dot_normal);
            }
        }
    }

    /**
     * Builds a signed GET for the current page, adding cid only when it is positive and
     * intern_list_ts only after page 1; the callback updates the list and the refresh mode.
     */
    private void dhJList(int cid) {
        final String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string is signed with MD5Util together with the path and method, and
        // is also sent as app_timestamp, so the header and the signature match.
        String md5 = MD5Util.MD5(timestamp, "/v1/j/list", "get");

        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/j/list");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        if (page > 1) {
            params.addHeader("intern_list_ts", timestamp_first + "");
        }
        if (cid > 0) {
            params.addBodyParameter("cid", cid + "");
        }
        params.addBodyParameter("page", page + "");
        // Shown for the whole request; each callback hides it again.
        httpNewDialog.visible();
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpNewDialog.gone();
                plvJob.onRefreshComplete();
                try {
                    Log.e("onSuccess", result);
                    // The fragment may be detached by the time the response arrives; getActivity()
                    // is then null, and the toast and adapter below need it.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    JSONObject jObject = jb.getJSONObject("data");
                    // Only status 10000 is treated as success; any other status on a later page
                    // rolls page back, so the next pull-up asks for the same page again.
                    if (status == 10000) {
                        List<Job> list = JSON.parseArray(jObject.getString("jobs"), Job.class);
                        if (page > 1) {
                            // An empty later page only shows a toast; the mode check below then
                            // turns pull-up off.
                            if (list.size() == 0) {
                                ToastUtils.show(getActivity(), "没有更多数据");
                            } else {
                                jobs.addAll(list);
                            }
                        } else {
                            // Page 1 parses a fresh list, saves the option timestamp for later
                            // pages, and builds a new adapter.
                            if (jobs.size() != 0) {
                                jobs.clear();
                            }
                            jobs = JSON.parseArray(jObject.getString("jobs"), Job.class);
                            JSONObject jb1 = jObject.getJSONObject("option");
                            timestamp_first = jb1.getLong("timestamp");
                            jobAdapter = new JobAdapter(getActivity());
                            jobAdapter.setJobList(jobs);
                            plvJob.setAdapter(jobAdapter);
                            // The banner is fetched only after a successful page-1 load, so
                            // appending pages never rebuilds it.
                            dhAdList();
                        }
                        // Pull-up stays enabled only if the last response had jobs and the running
                        // total is a multiple of 10; for example, 20 jobs after a page of 10 gives
                        // BOTH, while 17 jobs allows pull-down only.
                        if (jobs.size() % 10 == 0 && list.size() > 0) {
                            plvJob.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            plvJob.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        jobAdapter.setJobList(jobs);
                        jobAdapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("onError", String.valueOf(throwable.getMessage()));
                // Undoes the increment made by pull-up, so a retry requests the same page.
                if (page > 1) {
                    page--;
                }
                httpNewDialog.gone();
                plvJob.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation hides the dialog but does not end the pull-to-refresh animation.
                httpNewDialog.gone();
            }

            @Override
            public void onFinished() {
                // Runs after whichever callback fired and hides the dialog once more.
                httpNewDialog.gone();
            }
        });
    }

    /**
     * Fetches the ads for category 4 and rebuilds the banner header from scratch, inflating a new
     * header each time so dots from an earlier call are not duplicated.
     */
    private void dhAdList() {

        final String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/ad/list", "get");

        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/ad/list");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("app_channel", "android");
        params.addHeader("app_platform", "android");
        params.addBodyParameter("category_id", 4 + "");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("onSuccess", result);
                if (getActivity() == null) {
                    return;
                }
                // The old header is removed before the new one is added; the header is attached
                // even if the status check below fails, leaving an empty banner.
                plvJob.getRefreshableView().removeHeaderView(header);
                header = getActivity().getLayoutInflater().inflate(R.layout.vp_home_barner, null);
                vpViewPager = (ViewPager) header.findViewById(R.id.vp_hViewPaper);
                ViewGroup group = (ViewGroup) (header.findViewById(R.id.ll_hVPdot));
                lvJob = plvJob.getRefreshableView();
                lvJob.addHeaderView(header);
                try {

                    JSONObject jObject = new JSONObject(result);
                    int status = jObject.getInt("status");
                    if (status == 10000) {
                        JSONObject jb1 = jObject.getJSONObject("data");
                        JSONArray ja = jb1.getJSONArray("ads");
                        // Clears both lists before refilling so that they stay parallel to the new
                        // ads array.
                        if (urls.size() > 0) {
                            urls.clear();
                        }
                        if (list_ads.size() > 0) {
                            list_ads.clear();
                        }
                        for (int i = 0; i < ja.length(); i++) {


                            // Each array element is re-parsed as an object; the image URL sits in
                            // a nested image object, separate from the ad's own url.
                            JSONObject jb = new JSONObject(ja.get(i).toString());
                            Ads ads = new Ads();
                            ads.setType_id(jb.getInt("type_id"));
                            ads.setTitle(jb.getString("title"));
                            ads.setUrl(jb.getString("url"));
                            list_ads.add(ads);

                            JSONObject jb_image = new JSONObject(jb.get("image").toString());
                            urls.add(jb_image.getString("url"));
                        }


                        // One dot per image URL, 16 by 16 pixels with a 10 px left and 8 px bottom
                        // margin; the first dot starts highlighted to match the starting page.
                        tips = new ImageView[urls.size()];
                        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        margin.setMargins(10, 0, 0, 8);
                        for (int i = 0; i < tips.length; i++) {
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
                            tips[i] = imageView;
                            if (i == 0) {
                                tips[i].setBackgroundResource(R.drawable.iv_dot);
                            } else {
                                tips[i].setBackgroundResource(R.drawable.iv_dot_normal);
                            }
                            group.addView(imageView, margin);
                        }

                        viewList = new ArrayList<ImageView>();
                        for (int i = 0; i < urls.size(); i++) {
                            ImageView imageView = new ImageView(getActivity());
                            // A default banner drawable shows while an image loads and if it
                            // fails.
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.drawable.barner_default)
                                    .setFailureDrawableId(R.drawable.barner_default)
                                    .build();
                            x.image().bind(imageView, urls.get(i), imageOptions);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT, 200);
                            imageView.setLayoutParams(params);
                            viewList.add(imageView);
                        }

                        vpAdapter = new HomeVpAdapter(getActivity(), viewList, list_ads);
                        vpViewPager.setAdapter(vpAdapter);
                        // Starts deep in the position range so the user can swipe backwards at
                        // once; with 3 ads the start item is 300, and 300 % 3 = 0 highlights the
                        // first dot.
                        vpViewPager.setCurrentItem(viewList.size() * 100);
                        vpViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Maps the pager position back to a dot index; position 301 with 3
                                // ads gives dot 1.
                                setImageBackground(position % viewList.size());
                            }
                        });

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("onError", String.valueOf(throwable.getMessage()));
                // Hides the shared dialog even though dhAdList itself never shows it.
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
