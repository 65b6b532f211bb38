/*
 * Shows a paged, pull-to-refresh list of internship jobs from the search endpoint, and lets the
 * user narrow it by daily pay, working days per week and education. Each reload sets page back to
 * 1 and calls dhJSearch: the first data load, a pull-down, a broadcast with a new city and
 * keyword, or a result from the filter screen. Scrolling to the bottom asks for the next page
 * instead. dhJSearch's callback shares page, pages, timestamp, isLoading and reqSeq with the
 * fragment. It replaces the list for page 1 or appends later pages, moves page forward, and adds
 * or removes the loading footer.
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
import com.solnelin.internbird.adapter.JobAdapter;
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

public class SearchInternFragment extends BaseFragment {

    private View mView;
    private ImageView ivFilter;
    private SwipeRefreshLayout srlIntern;
    private ListView lvInternJob;
    private TextView tvFooterContent;
    private View vFooter;
    private List<Job> list_intern_job;
    private JobAdapter jobAdapter;
    /**
     * Option labels for each filter, where index 0 is the unrestricted choice; they are sent to
     * the filter screen as string array list extras.
     */
    private ArrayList list_day_pay,list_week_days,list_edu;
    /**
     * Selection flags parallel to the option lists, one per label, with index 0 set at start; the
     * filter screen returns updated copies.
     */
    private boolean[] array_day_pay,array_week_days,array_edu;
    /**
     * Index of the chosen option per filter, sent as pt, wk and et; they start at 0, the
     * unrestricted option.
     */
    private int dayPayItem,weekDayItem,eduItem;

    private ProgressHttpLocalDialog httpLocalDialog;
    private InternReceiver internReceiver;
    /**
     * page is the next page to request (1 means reload from scratch), pages is the total reported
     * with page 1, and reqSeq numbers requests so only the latest response is applied.
     */
    private int page = 1,city_id=0,pages,reqSeq;
    private boolean isLoading;
    /**
     * Taken from the page 1 response and sent as a header with each later page request of the same
     * search.
     */
    private long timestamp;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation and the base class setup
        // run only the first time.
        if(mView==null){
            mView=inflater.inflate(R.layout.fragment_search_intern,null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A cached view may still sit in a previous container, and a view that has a parent cannot
        // be added again, so it is detached first.
        ViewGroup parent=(ViewGroup) mView.getParent();
        if (parent!=null){
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void initBoot() {
        httpLocalDialog=new ProgressHttpLocalDialog(getActivity());
        list_intern_job=new ArrayList<>();
        internReceiver = new InternReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnelin.internbird.home.SEARCH");
        getActivity().registerReceiver(internReceiver, filter);

        list_day_pay=new ArrayList();
        list_day_pay.add("不限");
        list_day_pay.add("0-50"); list_day_pay.add("50-100"); list_day_pay.add("100-200");
        list_day_pay.add("200-500");list_day_pay.add("500以上");

        array_day_pay=new boolean[list_day_pay.size()];
        array_day_pay[0]=true;
        list_week_days=new ArrayList();
        list_week_days.add("不限");
        list_week_days.add("1天");list_week_days.add("2天");list_week_days.add("3天");
        list_week_days.add("4天");list_week_days.add("5天");list_week_days.add("6天");
        list_week_days.add("7天");

        array_week_days=new boolean[list_week_days.size()];
        array_week_days[0]=true;
        list_edu=new ArrayList();
        list_edu.add("不限");
        list_edu.add("大专");list_edu.add("本科");list_edu.add("硕士");
        list_edu.add("博士及以上");

        array_edu=new boolean[list_edu.size()];
        array_edu[0]=true;
    }

    @Override
    public void initView() {

        srlIntern=(SwipeRefreshLayout)mView.findViewById(R.id.srl_intern);
        srlIntern.setColorSchemeResources(R.color.font_green);//设置刷新进度颜色
        lvInternJob=(ListView)mView.findViewById(R.id.lv_intern_job);
        vFooter= getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent=(TextView)vFooter.findViewById(R.id.tv_fContent);
        ivFilter=(ImageView)mView.findViewById(R.id.iv_filter);

    }

    @Override
    public void initData() {
        // The host must be SearchShowActivity, because the city id and keyword for the first
        // search come from it.
        city_id=((SearchShowActivity)getActivity()).getCity().getCity_id();
        key=((SearchShowActivity)getActivity()).getKey();
        jobAdapter=new JobAdapter(getActivity());
        dhJSearch();
    }

    @Override
    public void initEvent() {
        // Opens the filter screen with the current labels and flags under request code 0; its
        // answer arrives in onActivityResult.
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(),InternFilterActivity.class);
                intent.putStringArrayListExtra("list_day_pay",list_day_pay);
                intent.putExtra("array_day_pay",array_day_pay);
                intent.putStringArrayListExtra("list_week_days",list_week_days);
                intent.putExtra("array_week_days",array_week_days);
                intent.putStringArrayListExtra("list_edu",list_edu);
                intent.putExtra("array_edu",array_edu);
                startActivityForResult(intent,0);
            }
        });

        srlIntern.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is removed here because the page 1 response adds it again when more
                // than one page exists; otherwise it would be added twice.
                page=1;
                if(lvInternJob.getFooterViewsCount()!=0){
                    lvInternJob.removeFooterView(vFooter);
                }
                dhJSearch();
            }
        });

        lvInternJob.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滑到底部时加载下一页
                        if(view.getLastVisiblePosition()==(view.getCount()-1)){
                            // getCount includes the footer, so this fires when the footer row is
                            // visible at rest. pages>1 skips single-page results, page<=pages
                            // stops after the last page, and isLoading blocks a second request
                            // while one is pending.
                            if(pages>1&&page<=pages&&!isLoading){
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

        lvInternJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Channel types 1 and 3 open the detail screen with is_det false, and all others
                // with is_det true. The footer is not selectable, so positions always map into
                // list_intern_job.
                if(list_intern_job.get(position).getChannel_type()==1||list_intern_job.get(position).getChannel_type()==3){
                    Intent intent= new Intent(getActivity(),DetailWebActivity.class);
                    intent.putExtra("intent_type",2);
                    intent.putExtra("is_det",false);
                    intent.putExtra("job_id",list_intern_job.get(position).getJid());
                    startActivity(intent);
                }else{
                    Intent intent= new Intent(getActivity(),DetailWebActivity.class);
                    intent.putExtra("intent_type",2);
                    intent.putExtra("is_det",true);
                    intent.putExtra("job_id",list_intern_job.get(position).getJid());
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the running activity's name, paired between
        // onResume and onPause.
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
        if(internReceiver!=null){
            getActivity().unregisterReceiver(internReceiver);
        }
    }

    /**
     * 接收筛选广播的内部类
     */
    private class InternReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the new City and keyword; unlike a filter change, this reload
            // shows no progress dialog.
            City city=(City)intent.getSerializableExtra("city_filter");
            city_id=city.getCity_id();
            key=intent.getStringExtra("key_filter");
            page=1;
            if(lvInternJob.getFooterViewsCount()!=0){
                lvInternJob.removeFooterView(vFooter);
            }
            dhJSearch();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 applies the filter; any other result keeps the current selection.
        if(resultCode==1){
            array_day_pay=data.getBooleanArrayExtra("array_day_pay");
            array_week_days=data.getBooleanArrayExtra("array_week_days");
            array_edu=data.getBooleanArrayExtra("array_edu");

            // When several flags are true the highest index wins, because each match overwrites
            // the last: [false,true,false,true,false,false] gives dayPayItem 3. If none is true,
            // the old value stays.
            for(int i=0;i<array_day_pay.length;i++){
                if(array_day_pay[i]){
                    dayPayItem=i;
                }
            }

            for(int i=0;i<array_week_days.length;i++){
                if(array_week_days[i]){
                    weekDayItem=i;
                }
            }

            for(int i=0;i<array_edu.length;i++){
                if(array_edu[i]){
                    eduItem=i;
                }
            }

            page=1;
            if(lvInternJob.getFooterViewsCount()!=0){
                lvInternJob.removeFooterView(vFooter);
            }
            // This dialog is hidden by both onSuccess and onError.
            httpLocalDialog.visible();
            dhJSearch();

        }
    }


    /**
     * 搜索职位请求
     */
    private void dhJSearch() {
        // Builds a GET for the job search with city id, keyword (left out when null or empty), the
        // three filter indices, fixed channel types "1,2" and the page number.
        RequestParams params=HttpHelp.getRequestParams(getActivity(), "/v1/b2/j/search", "get");
        params.addBodyParameter("cid",city_id+"");
        if(!TextUtils.isEmpty(key)) {
            params.addBodyParameter("k", key);
        }
        params.addBodyParameter("pt",dayPayItem+"");
        params.addBodyParameter("wk",weekDayItem+"");
        params.addBodyParameter("et",eduItem+"");
        params.addBodyParameter("ct","1,2");
        params.addBodyParameter("page",page+"");
        // Page 1 sends no timestamp and gets a new one back; later pages send that value.
        if(page>1){
            params.addHeader("intern_list_ts",timestamp+"");
        }
        // A pull down, new search or filter while a page is on its way makes that answer stale: it is
        // dropped, and loading ends with the newest request only.
        final int reqPage=page,seq=++reqSeq;
        // reqPage records which page this answer belongs to, since page can be reset to 1 by
        // another trigger before it arrives.
        isLoading=true;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("s:JSearch",s);
                // A stale response returns before touching the spinner, dialog or list, leaving
                // them to the newer request's callback.
                if(seq!=reqSeq) return;
               srlIntern.setRefreshing(false);
                httpLocalDialog.gone();
                try {
                    JSONObject jb=new JSONObject(s);
                    // Only status 10000 updates the list; any other status, or a JSONException,
                    // leaves the list and page unchanged.
                    if(jb.getInt("status")==10000){
                        JSONObject jb_data=jb.getJSONObject("data");
                        List<Job> list=JSON.parseArray(jb_data.getString("jobs"),Job.class);
                        // Page 1 replaces the contents, reads the page count and timestamp, and
                        // binds the adapter again.
                        if(reqPage==1){   //第一次加载数据
                            if(list_intern_job.size()!=0){  //如果list_intern_job的不为空，clear一下
                                list_intern_job.clear();
                            }
                            list_intern_job.addAll(list);
                            jobAdapter.setJobList(list_intern_job);
                            pages=jb_data.getInt("pages");
                            if(pages>1){
                                // Added before setAdapter, as a non-selectable row, only when more
                                // pages exist.
                                lvInternJob.addFooterView(vFooter,null, false);
                                tvFooterContent.setText("正在加载...");
                            }

                            lvInternJob.setAdapter(jobAdapter);
                            timestamp=jb_data.getLong("timestamp");
                            page=reqPage+1;
                        }else{
                            list_intern_job.addAll(list);
                            jobAdapter.setJobList(list_intern_job);
                            jobAdapter.notifyDataSetChanged();
                            page=reqPage+1;
                            // With pages=3, page 1 leaves page at 2, page 2 moves it to 3 and page
                            // 3 to 4, which equals pages+1. So the footer goes and the scroll
                            // check page<=pages stops further loads.
                            if(page==pages+1){
                                lvInternJob.removeFooterView(vFooter);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
               // Errors only stop the indicators; page is unchanged, so the next scroll to the
               // bottom asks for the same page again.
               srlIntern.setRefreshing(false);
              httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Only the newest request clears isLoading, so a stale request that finishes does
                // not allow a load while the newest is still pending.
                if(seq==reqSeq) isLoading=false;
            }
        });

    }
}
