/*
 * Shows a paged list of jobs fetched from the server's condition-list endpoint with status 3, for
 * a logged-in user. initData reads the login flag, uid and token from preferences and either shows
 * the not-logged-in layout or loads page 1. Pull-down resets page to 1 and pull-up increments it,
 * and both go through dhGetConditionList, whose callback rebuilds or appends to the shared jobs
 * list that the adapter shows and the item click reads by position. A login broadcast, caught by a
 * receiver registered in initBoot and unregistered in onDestroy, reruns initData, and so does an
 * activity result of 11.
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

public class InformFragment extends BaseFragment{
	
	/**
	 * Inflated once and reused on later onCreateView calls, so list state survives view
	 * recreation.
	 */
	private View mView;
	//Private 数据
	private PreferenceHelper preferenceHelper;
	private ProgressHttpNewDialog httpNewDialog;
	//Private 视图
	private LinearLayout llNoLogin,llNoData;
	private TextView tvGoLogin;
	private PullToRefreshListView plvMessageChild;
	private MessageChildAdapter messageChildAdapter;
	//Private 变量
	private InformReceiver informReceiver;
	private boolean is_login;
	private long uId;
	private String auth_token;
	/**
	 * Page asked for next: 1 means a refresh that replaces jobs, and above 1 means an append.
	 */
	private int page=1;
	/**
	 * Server timestamp from the last non-empty first page, sent back on later pages.
	 */
	private long intern_list_ts;
	/**
	 * Shared list behind the adapter; only a non-empty first page clears it.
	 */
	private List<Job> jobs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView =inflater.inflate(R.layout.fragment_message_child, null);
			// The base setup runs only on this first inflation.
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// A cached view may still be attached to the previous container, and a view can have only
		// one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initBoot.
		getActivity().unregisterReceiver(informReceiver);
	}
	
	@Override
	public void initBoot() {
		preferenceHelper=new PreferenceHelper(getActivity());
		httpNewDialog=new ProgressHttpNewDialog(getActivity());
		informReceiver=new InformReceiver();
		jobs=new ArrayList<Job>();
		// Broadcasts with this action reach InformReceiver, which reloads through initData.
		IntentFilter filter=new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
		getActivity().registerReceiver(informReceiver, filter);
		
	}

	@Override
	public void initView() {
		llNoLogin=(LinearLayout) mView.findViewById(R.id.ll_nologin);
		tvGoLogin=(TextView) mView.findViewById(R.id.tv_nlGoLogin);
		llNoData=(LinearLayout) mView.findViewById(R.id.ll_nodata);
		plvMessageChild=(PullToRefreshListView) mView.findViewById(R.id.plv_mcMessage);
		plvMessageChild.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.list_item_bg));
	}

	@Override
	public void initData() {
		// Credentials are read again on every call, so a reload after login picks up the new uid
		// and token.
		is_login=preferenceHelper.getPreferenceBoolean("is_login", false);
		uId=preferenceHelper.getPreferenceLong("uid", 0L);
		auth_token=preferenceHelper.getPreferenceString("auth_token", "");
		if(!is_login){
			llNoLogin.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			plvMessageChild.setVisibility(View.GONE);
		}else{
			llNoLogin.setVisibility(View.GONE);
			// Reset so that the request replaces the list rather than appending to it.
			page=1;
			dhGetConditionList();
		}

	}

	@Override
	public void initEvent() {
		plvMessageChild.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				dhGetConditionList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The callbacks undo this increment if the request fails or returns a status other
				// than 10000.
				page++;
				dhGetConditionList();
			}
		});
		plvMessageChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(),JobDetailsActivity.class);
				intent.putExtra("intent_type", 2);
				// position counts the pull-to-refresh list's header row, so position-1 indexes
				// jobs.
				intent.putExtra("job_id",jobs.get(position-1).getJid());
				startActivity(intent);
			}
		});
		tvGoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 11 triggers a reload; any other result leaves the list as it is.
		if(resultCode==11){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 获取通知面试列表
     * 方法：GET
     * 头信息：app_timestamp app_key app_sign uid auth_token，page>1 时另有 intern_list_ts
     * 参数：page 页码；status 固定为 3
     */
    private void dhGetConditionList(){
    	String timestamp=String.valueOf(System.currentTimeMillis());
		// The sign is built from the same timestamp that goes in app_timestamp, together with the
		// path and method, so both must use this one value.
		String sign=MD5Util.MD5(timestamp,"/v1/private/getConditionList","get");
		RequestParams params=new RequestParams(getString(R.string.server_url) + "/v1/private/getConditionList");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", sign);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("status", "3");
		// Later pages carry the timestamp saved from the first page, so they page against the same
		// snapshot.
		if(page>1){
			params.addHeader("intern_list_ts", intern_list_ts+"");
		}
		httpNewDialog.visible();
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				httpNewDialog.gone();
			}
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Log.e("通知面试:onError", String.valueOf(throwable.getMessage()));
				httpNewDialog.gone();
				plvMessageChild.onRefreshComplete();
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if(page>1){
					page--;
				}
			}
			@Override
			public void onFinished() {
				// Runs after success, error or cancel, so the dialog is hidden whatever the
				// outcome.
				httpNewDialog.gone();
			}
			@Override
			public void onSuccess(String result) {
				Log.e("通知面试:onSuccess", result);
				httpNewDialog.gone();
				plvMessageChild.onRefreshComplete();
				try {
					JSONObject jb=new JSONObject(result);
					int status=jb.getInt("status");
					JSONObject jObject=jb.getJSONObject("data");
					// Any other status leaves the list and mode as they were, and gives a
					// pulled-up page back.
					if(status==10000){
						JSONArray ja=jObject.getJSONArray("jobs");
						// Pull-up appends to jobs; an empty page keeps jobs unchanged and only
						// shows a toast.
						if(page>1){
							//加载更多
							if(ja.length()==0){
								ToastUtils.show(getActivity(), "没有更多数据");
							}else{
								for(int i=0;i<ja.length();i++){
									JSONObject jb1 =ja.getJSONObject(i);
									Job job=new Job();
									job.setJid(jb1.getInt("job_id"));
									job.setName(jb1.getString("name"));
									job.setCreate_time(jb1.getLong("create_time"));
									job.setDeadline(jb1.getLong("deadline"));
									job.setDelivery_time(jb1.getLong("delivery_time"));
									job.setCompany_name(jb1.getString("company_name"));
									job.setCity(jb1.getString("city"));
									job.setWorkdays(jb1.getInt("workdays"));
									job.setEducation(jb1.getInt("education"));
									job.setMin_payment(jb1.getInt("min_payment"));
									job.setMax_payment(jb1.getInt("max_payment"));
									job.setStatus(jb1.getInt("status"));
									job.setInterview_time(jb1.getLong("interview_time"));
									jobs.add(job);
								}
							}
						}else{
							//下拉刷新
							if(ja.length()==0){
								// An empty first page shows the no-data layout and leaves jobs as
								// they were.
								llNoData.setVisibility(View.VISIBLE);
								plvMessageChild.setVisibility(View.GONE);
							}else{
								llNoData.setVisibility(View.GONE);
								plvMessageChild.setVisibility(View.VISIBLE);
								if(jobs.size()!=0){
									jobs.clear();
								}
								// Saved only here, so later pages send the timestamp of the newest
								// non-empty refresh.
								intern_list_ts=jObject.getLong("timestamp");
								for(int i=0;i<ja.length();i++){
									JSONObject jb1 =ja.getJSONObject(i);
									Job job=new Job();
									job.setJid(jb1.getInt("job_id"));
									job.setName(jb1.getString("name"));
									job.setCreate_time(jb1.getLong("create_time"));
									job.setDeadline(jb1.getLong("deadline"));
									job.setDelivery_time(jb1.getLong("delivery_time"));
									job.setCompany_name(jb1.getString("company_name"));
									job.setCity(jb1.getString("city"));
									job.setWorkdays(jb1.getInt("workdays"));
									job.setEducation(jb1.getInt("education"));
									job.setMin_payment(jb1.getInt("min_payment"));
									job.setMax_payment(jb1.getInt("max_payment"));
									job.setStatus(jb1.getInt("status"));
									job.setInterview_time(jb1.getLong("interview_time"));
									jobs.add(job);
								}
							}
							// A new adapter is set on every first-page success, including an empty
							// one.
							messageChildAdapter=new MessageChildAdapter(getActivity());
							messageChildAdapter.setMessageList(jobs);
							plvMessageChild.setAdapter(messageChildAdapter);
						}
						//判断是否可以进行加载更多
						if(jobs.size()%10==0&&ja.length()>0){
							plvMessageChild.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							plvMessageChild.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						messageChildAdapter.setMessageList(jobs);
						messageChildAdapter.notifyDataSetChanged();
					}else if(page>1){
						page--;
					}
				} catch (JSONException e) {
					// A JSON error stops processing here, after any jobs the loop has already
					// added, and leaves both the mode and page unchanged.
					e.printStackTrace();
				}
			}
		});
    }
    
    
    
    
    /**
     * 【通知面试】广播接收者
     *
     */
    public class InformReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast that matches the filter reloads from preferences.
			initData();
		}
    }
}
