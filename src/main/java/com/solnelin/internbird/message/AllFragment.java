/*
 * Shows a paged, pull-to-refresh list of jobs for the logged-in user, fetched from the
 * getConditionList endpoint with status 1. initData reads the login state from preferences and
 * either shows the login prompt or loads page 1. Pull-down reloads page 1 and pull-up asks for the
 * next page; both go through dhGetConditionList, whose callbacks share page, jobs, intern_list_ts
 * and the adapter with the listeners. A page-1 reply replaces the list and saves the server
 * timestamp that later pages send back, while later pages append. A receiver registered in
 * initBoot reruns initData on login or delivery broadcasts and is unregistered in onDestroy.
 */
package com.solnelin.internbird.message;

import android.annotation.SuppressLint;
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

public class AllFragment extends BaseFragment {

	// Data
	private PreferenceHelper preferenceHelper;
	private ProgressHttpNewDialog httpNewDialog;
	private boolean is_login;
	/**
	 * Read in initData; a missing uid is 0 and a missing auth_token is an empty string, and both
	 * are sent as request headers.
	 */
	private long uId;
	private String auth_token;
	/**
	 * 1-based page of the latest request; pull-up raises it before sending, and a failed or
	 * rejected pull-up lowers it again.
	 */
	private int page = 1;
	/**
	 * Rows the adapter shows, in server order; a non-empty page-1 reply clears and refills the
	 * list, and later pages append to it.
	 */
	private List<Job> jobs;
	/**
	 * The data.timestamp from the last non-empty page-1 reply, sent with every later page; it
	 * stays 0 until such a reply arrives.
	 */
	private long intern_list_ts;

	// View
	private View mView;
	private LinearLayout llNoLogin, llNoData;
	private TextView tvGoLogin;
	private PullToRefreshListView plvMessageChild;
	/**
	 * Replaced by a new instance on each page-1 success; later pages only refresh the existing
	 * one.
	 */
	private MessageChildAdapter messageChildAdapter;

	// Receiver
	private AllReceiver allReceiver;
	
	/**
	 * Inflates the layout once and returns the same view every time the fragment's view is
	 * recreated.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_message_child, null);
			// Called only on the first inflation, not when the cached view is reused.
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// The cached view may still sit in the container from an earlier pass, and a View can have
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on initBoot having registered allReceiver with this same activity; unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(allReceiver);
	}

	@Override
	public void initBoot() {
		preferenceHelper = new PreferenceHelper(getActivity());
		httpNewDialog = new ProgressHttpNewDialog(getActivity());
		allReceiver = new AllReceiver();
		jobs = new ArrayList<Job>();

		// Either the login action or the delivery action reaches AllReceiver, which reloads the
		// list from page 1.
		IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
		filter.addAction("com.tutou.internbird.activity.LOGIN_ACTION");
		filter.addAction("com.tutou.internbird.message.DELIVER");
		getActivity().registerReceiver(allReceiver, filter);
	}

	@Override
	public void initView() {
		llNoLogin = (LinearLayout) mView.findViewById(R.id.ll_nologin);
		tvGoLogin = (TextView) mView.findViewById(R.id.tv_nlGoLogin);
		llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
		plvMessageChild = (PullToRefreshListView) mView.findViewById(R.id.plv_mcMessage);
		plvMessageChild.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.list_item_bg));
	}

	@Override
	public void initData() {
		// With nothing stored, the user counts as logged out, so only the login prompt is shown.
		is_login = preferenceHelper.getPreferenceBoolean("is_login", false);
		uId = preferenceHelper.getPreferenceLong("uid", 0);
		auth_token = preferenceHelper.getPreferenceString("auth_token", "");

		if (!is_login) {
			llNoLogin.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			plvMessageChild.setVisibility(View.GONE);
		} else {
			llNoLogin.setVisibility(View.GONE);
			// Starting at page 1 makes the reply replace jobs instead of appending to it, and
			// leaves intern_list_ts out of the request.
			page = 1;
			dhGetConditionList();
		}
	}

	@Override
	public void initEvent() {
		plvMessageChild.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				dhGetConditionList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request so dhGetConditionList sends the new page; the
				// callbacks lower it again on failure.
				page = page + 1;
				dhGetConditionList();
			}
		});

		plvMessageChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
				intent.putExtra("intent_type", 2);
				// Positions are shifted by one: a click at position 1 opens jobs.get(0).
				intent.putExtra("job_id", jobs.get(position - 1).getJid());
				startActivity(intent);
			}
		});

		tvGoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends one GET for the current page, signed with a fresh timestamp and carrying the stored
	 * uid and token. The callbacks then update jobs, the list or no-data view, and the pull mode.
	 */
	private void dhGetConditionList() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		// app_sign is computed from the exact timestamp string that goes into app_timestamp, so
		// both headers must come from the same value.
		String md5 = MD5Util.MD5(timestamp, "/v1/private/getConditionList", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/getConditionList");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("status", 1 + "");
		// Only later pages carry the page-1 timestamp; page 1 itself sets a new one from its
		// reply.
		if (page > 1) {
			params.addHeader("intern_list_ts", intern_list_ts + "");
		}
		httpNewDialog.visible();
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				// Cancellation only hides the dialog; the pull indicator and the page counter are
				// left as they are.
				httpNewDialog.gone();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Log.e("全部:onError", String.valueOf(arg0.getMessage()));
				httpNewDialog.gone();
				plvMessageChild.onRefreshComplete();
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if (page > 1) {
					page = page - 1;
				}
			}

			@Override
			public void onFinished() {
				// Runs after success, error or cancellation, so the dialog is hidden on every
				// path.
				httpNewDialog.gone();
			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("全部:onSuccess", arg0);
				httpNewDialog.gone();
				// Completed before parsing, so the pull indicator stops even if the reply cannot
				// be read.
				plvMessageChild.onRefreshComplete();

				try {
					JSONObject jb = new JSONObject(arg0);
					int status = jb.getInt("status");
					// data is read before status is checked, so a reply without a data object
					// throws here, whatever its status.
					JSONObject jObject = jb.getJSONObject("data");
					// Only status 10000 is handled; any other status leaves the list, the views
					// and the pull mode unchanged, and gives a pulled-up page back.
					if (status == 10000) {
						JSONArray ja = jObject.getJSONArray("jobs");
						// A later page appends its rows; an empty one shows a toast and, through
						// the mode check below, turns pull-up off.
						if (page > 1) {
							if (ja.length() == 0) {
								ToastUtils.show(getActivity(), "没有更多数据");
							} else {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jb1 = ja.getJSONObject(i);
									Job job = new Job();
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
						} else {
							// An empty first page shows the no-data view in place of the list.
							if (ja.length() == 0) {
								llNoData.setVisibility(View.VISIBLE);
								plvMessageChild.setVisibility(View.GONE);
							} else {
								llNoData.setVisibility(View.GONE);
								plvMessageChild.setVisibility(View.VISIBLE);
								if (jobs.size() != 0) {
									jobs.clear();
								}
								// Saved only when page 1 has rows; it is then sent with every
								// following page.
								intern_list_ts = jObject.getLong("timestamp");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jb1 = ja.getJSONObject(i);
									Job job = new Job();
									job.setJid(jb1.getInt("job_id"));
									job.setName(jb1.getString("name"));
									job.setDeadline(jb1.getLong("deadline"));
									job.setCreate_time(jb1.getLong("create_time"));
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
							// A new adapter is set even when page 1 is empty, so the
							// setMessageList call below always has an adapter after a page-1
							// success.
							messageChildAdapter = new MessageChildAdapter(getActivity());
							messageChildAdapter.setMessageList(jobs);
							plvMessageChild.setAdapter(messageChildAdapter);
						}

						// Full pages of 10 keep pull-up on: 10 rows give 10 % 10 == 0 and mode
						// BOTH, while 7 rows give 7, so only pull-down stays. A later page of 10
						// brings the list to 20 and keeps BOTH; an empty later page fails the
						// length check.
						if (jobs.size() % 10 == 0 && ja.length() > 0) {
							plvMessageChild.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							plvMessageChild.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// Hands the list over again and redraws, so rows appended to jobs appear
						// on screen.
						messageChildAdapter.setMessageList(jobs);
						messageChildAdapter.notifyDataSetChanged();
					} else if (page > 1) {
						page = page - 1;
					}
				} catch (JSONException e) {
					// A parse failure is only printed: the refresh has already completed, and on a
					// pull-up the page counter keeps its raised value.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reloads through initData, so the login state is read again and page 1 is fetched on any
	 * broadcast that matches the filter.
	 */
	public class AllReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}

	}
}
