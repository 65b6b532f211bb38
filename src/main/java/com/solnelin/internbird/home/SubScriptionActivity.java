/*
 * Shows the signed-in user's job subscription. Depending on server state, the screen shows either
 * a form for choosing filters or a pull-to-refresh list of jobs that match the saved filters.
 * initData reads login state from preferences and, when logged in, calls dhGetInfo. That request
 * fetches the saved subscription: if none exists the form is shown, otherwise its values go to
 * dhJSearch to load jobs. Filter choices come back through child activities into onActivityResult
 * and are sent with dhSubSetting, whose success restarts dhGetInfo. The page field is shared by
 * all three requests, and a login broadcast reruns initData so the screen refreshes after signing
 * in.
 */
package com.solnelin.internbird.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.adapter.JobAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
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
 * @description :我的订阅页
 */
public class SubScriptionActivity extends BaseActivity {

	private LinearLayout llBack, llNoLogin, llSubSelect, llFinish, llNoData;
	private TextView tvTitle, tvNotice, tvGoLogin, tvJobStyle, tvCity, tvEdu, tvWeekDays, tvDayPay, tvNoDataNotice;
	private RelativeLayout rlJobStyle, rlCity, rlEdu, rlDayPay, rlWeekDays;
	private Button btnButton;
	private int page = 1;

	/**
	 * mET, mPT and mWK hold indices into array_edu, array_daypay and array_weekdays, set in
	 * onActivityResult. mCid is the chosen city's id, and mJT is the chosen job type's id.
	 */
	private int mJT, mCid, mWK, mET, mPT;
	/**
	 * mK holds the chosen job type's name, which dhSubSetting sends as the subscription key. mCity
	 * holds the chosen city's name.
	 */
	private String mK, mCity;

	private PullToRefreshListView plvSubContent;
	private JobAdapter jobAdapter;
	private List<Job> list_job;
	/**
	 * Server timestamp taken from the first page of a search and sent with every later page of
	 * that search.
	 */
	private long intern_list_ts;

	private boolean is_login;
	private long uId;
	private String auth_token;
	private PreferenceHelper helper;
	private ProgressHttpNewDialog httpNewDialog;
	private ProgressHttpLocalDialog httpLocalDialog;

	/**
	 * Labels for the picker screens; a returned position indexes straight into these arrays, so
	 * their order must match the positions the server expects.
	 */
	private String[] array_edu;
	private String[] array_daypay;
	private String[] array_weekdays;
	/**
	 * Registered in initBoot and unregistered in onDestroy; the two calls must stay paired, or
	 * unregistering will fail or the receiver will leak.
	 */
	private SubReceiver subReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_subscription);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		// 创建网络数据请求dialog
		httpNewDialog = new ProgressHttpNewDialog(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		list_job = new ArrayList<Job>();

		// 注册广播
		IntentFilter filter = new IntentFilter(
				"com.tutou.internbird.activity.LOGIN_ACTION");
		// A broadcast with this action reruns initData, so the login state and subscription are
		// reloaded after the user signs in elsewhere.
		subReceiver = new SubReceiver();
		registerReceiver(subReceiver, filter);

		// menu选择array
		array_edu = new String[] { "不限", "大专", "本科", "硕士", "博士及以上" };

		// Indices here map to min_payment values: 1→1, 2→50, 3→100, 4→200, 5→500, and 0 means no
		// limit. dhGetInfo and dhSubSetting convert between the two forms.
		array_daypay = new String[] { "不限", "0-50", "50-100", "100-200",
				"200-500", "500以上" };

		array_weekdays = new String[] { "不限", "1天", "2天", "3天", "4天", "5天",
				"6天", "7天" };
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnButton = findView(R.id.btn_btnButton);
		btnButton.setVisibility(View.GONE);

		// 未登录提示view
		llNoLogin = findView(R.id.ll_nologin);
		tvNotice = findView(R.id.tv_nlNotice);
		tvGoLogin = findView(R.id.tv_nlGoLogin);

		// 订阅选择view
		llSubSelect = findView(R.id.ll_sSubSelect);
		rlJobStyle = findView(R.id.rl_sJobStyle);
		tvJobStyle = findView(R.id.tv_sJobStyle);
		rlCity = findView(R.id.rl_sCity);
		tvCity = findView(R.id.tv_sCity);
		rlEdu = findView(R.id.rl_sEdu);
		tvEdu = findView(R.id.tv_sEdu);
		rlDayPay = findView(R.id.rl_sDayPay);
		tvDayPay = findView(R.id.tv_sDayPay);
		rlWeekDays = findView(R.id.rl_sWeekDays);
		tvWeekDays = findView(R.id.tv_sWeekDays);
		llFinish = findView(R.id.ll_sFinish);

		// 内容view
		plvSubContent = findView(R.id.plv_sSubContent);

		// 无数据textview
		llNoData = findView(R.id.ll_nodata);
		llNoData.setVisibility(View.GONE);
		tvNoDataNotice = findView(R.id.tv_ndNotice);
		tvNoDataNotice.setText("暂无相关订阅职位");
	}

	@Override
	public void initData() {
		tvTitle.setText("我的订阅");
		btnButton.setText("重新订阅");

		// With no stored values the user counts as logged out, uid becomes 0 and the token becomes
		// empty.
		is_login = helper.getPreferenceBoolean("is_login", false);
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		// When logged out, only the login prompt is shown and no request is sent.
		if (!is_login) {
			// 未登录
			llNoLogin.setVisibility(View.VISIBLE);
			llSubSelect.setVisibility(View.GONE);
			plvSubContent.setVisibility(View.GONE);

			tvNotice.setText("查看我的订阅需要先");
		} else {
			llNoLogin.setVisibility(View.GONE);
			// Reset before loading so the search that dhGetInfo triggers starts from the first
			// page and replaces the list.
			page = 1;
			dhGetInfo();
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyActivityManager.getInstance()
						.popOneActivity(SubScriptionActivity.this);
			}
		});

		plvSubContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page 1; dhJSearch then clears list_job and refills
						// it.
						page = 1;
						dhGetInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is raised before the request; the error and non-success
						// branches lower it again so a failed load can be retried.
						page++;
						dhGetInfo();
					}
				});
		plvSubContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(SubScriptionActivity.this,
						JobDetailsActivity.class);
				intent.putExtra("intent_type", 2);
				// List positions are offset by one from list_job, so position - 1 picks the tapped
				// job.
				intent.putExtra("job_id", list_job.get(position - 1).getJid());
				startActivity(intent);
			}
		});

		tvGoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubScriptionActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});

		// 选择职位类别
		rlJobStyle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubScriptionActivity.this,
						JobStyleActivity.class);
				// All pickers use request code 1; onActivityResult tells them apart only by result
				// code.
				startActivityForResult(intent, 1);
			}
		});

		// 选择城市
		rlCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubScriptionActivity.this,
						CityActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// 选择学历
		rlEdu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubScriptionActivity.this,
						SubActivity.class);
				// The same SubActivity serves three lists; this number selects the list and is
				// checked as the result code in onActivityResult.
				intent.putExtra("intent_sub", 12);
				intent.putExtra("intent_sub_array", array_edu);
				startActivityForResult(intent, 1);
			}
		});

		// 选择日薪
		rlDayPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubScriptionActivity.this,
						SubActivity.class);
				intent.putExtra("intent_sub", 13);
				intent.putExtra("intent_sub_array", array_daypay);
				startActivityForResult(intent, 1);
			}
		});

		// 选择周工作天数
		rlWeekDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubScriptionActivity.this,
						SubActivity.class);
				intent.putExtra("intent_sub", 14);
				intent.putExtra("intent_sub_array", array_weekdays);
				startActivityForResult(intent, 1);
			}
		});

		// 确定订阅
		llFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A job type is required. While the label still reads "不限", only a toast is shown
				// and nothing is sent.
				if (tvJobStyle.getText().toString().trim().equals("不限")) {
					ToastUtils.show(SubScriptionActivity.this, "请选择职位类别");
				} else {
					llSubSelect.setVisibility(View.GONE);
					plvSubContent.setVisibility(View.VISIBLE);
					btnButton.setVisibility(View.VISIBLE);
					// 重置订阅
					page = 1;
					// Saves the filters; on success dhSubSetting calls dhGetInfo, which reloads
					// the list from page 1.
					dhSubSetting(mK, mCity, mCid, mET, mPT, mWK);
				}
			}
		});

		// 重新订阅
		btnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only switches back to the form; the saved subscription is unchanged until the
				// user confirms again.
				llSubSelect.setVisibility(View.VISIBLE);
				plvSubContent.setVisibility(View.GONE);
				btnButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result code fills one filter field and its label. Codes 12 to 14 return a position
		// used as an array index, so for example code 13 with intent_pos 3 shows "100-200".
		if (resultCode == 11) {
			mJT = data.getIntExtra("sub_type_id", 0);
			mK = data.getStringExtra("sub_type_name");
			tvJobStyle.setText(data.getStringExtra("sub_type_name") + "  ");
			// A job type has been picked, so the confirm button gets its active background.
			llFinish.setBackgroundResource(R.drawable.common_btn_green);
		} else if (resultCode == 10) {
			City city = (City) data.getSerializableExtra("intent_city");
			mCid = city.getCity_id();
			mCity = city.getCity_name();
			tvCity.setText(city.getCity_name() + "  ");
		} else if (resultCode == 12) {
			mET = data.getIntExtra("intent_pos", 0);
			tvEdu.setText(array_edu[mET] + "  ");
		} else if (resultCode == 13) {
			mPT = data.getIntExtra("intent_pos", 0);
			tvDayPay.setText(array_daypay[mPT] + "  ");
		} else if (resultCode == 14) {
			mWK = data.getIntExtra("intent_pos", 0);
			tvWeekDays.setText(array_weekdays[mWK] + "  ");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in initBoot.
		unregisterReceiver(subReceiver);
	}

	public class SubReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Reloads login state and subscription in place, without restarting the activity.
			initData();
		}
	}

	/**
	 * @description:获取定阅信息
	 */
	private void dhGetInfo() {
		// The signature is built from this timestamp, the path and the method, and the same
		// timestamp is sent in app_timestamp, so both must come from this single value.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = MD5Util.MD5(time, "/v1/sub/getInfo", "get");
		RequestParams params = new RequestParams(
				getString(R.string.server_url) + "/v1/sub/getInfo");
		params.addHeader("app_timestamp", time);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", sign);
		// uid and auth_token identify the user, and they are read in initData.
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		httpNewDialog.visible();
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				httpNewDialog.gone();
				plvSubContent.onRefreshComplete();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpNewDialog.gone();
				plvSubContent.onRefreshComplete();
				Log.e("getInfo:onError", String.valueOf(arg0.getMessage()));
				// Rolls back the increment made by a pull-up so the same page can be requested
				// again.
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onFinished() {
				httpNewDialog.gone();
				plvSubContent.onRefreshComplete();
			}

			@Override
			public void onSuccess(String arg0) {
				int status;
				Log.e("getInfo:onSuccess", arg0);
				// Stops the pull animation at once; the dialog stays up when a search follows and
				// is hidden by the callbacks.
				plvSubContent.onRefreshComplete();
				try {
					JSONObject jb = new JSONObject(arg0);
					status = jb.getInt("status");
					// Only status 10000 goes on to read data; any other status just rolls back a
					// page increment.
					if (status == 10000) {
						JSONObject jb_data = jb.getJSONObject("data");
						// isSub false means no subscription is saved, so the filter form is shown
						// instead of the list.
						boolean is_sub = jb_data.getBoolean("isSub");
						if (!is_sub) {
							httpNewDialog.gone();
							llSubSelect.setVisibility(View.VISIBLE);
							plvSubContent.setVisibility(View.GONE);
							btnButton.setVisibility(View.GONE);
						} else {
							llSubSelect.setVisibility(View.GONE);
							plvSubContent.setVisibility(View.VISIBLE);
							btnButton.setVisibility(View.VISIBLE);
							JSONObject jb_sub = jb_data.getJSONObject("sub");
							String k = jb_sub.getString("key");
							int cid = jb_sub.getInt("city_id");
							int et = jb_sub.getInt("education");
							int wk = jb_sub.getInt("workdays");
							// Converts the stored minimum pay back to an index into array_daypay.
							// For example, 200 gives 4 ("200-500"), while 0 or any unlisted value
							// leaves 0 ("不限").
							int pt = 0;
							switch (jb_sub.getInt("min_payment")) {
							case 1:
								pt = 1;
								break;
							case 50:
								pt = 2;
								break;
							case 100:
								pt = 3;
								break;
							case 200:
								pt = 4;
								break;
							case 500:
								pt = 5;
								break;
							}
							// Job type is passed as 0, so the search filters by the stored key
							// text instead of a type id.
							dhJSearch(k, 0, cid, et, pt, wk);
						}
					} else if (page > 1) {
						page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @description:搜索职位动作，但参数为订阅setting内容
	 * @param k
	 * @param cid
	 * @param jt
	 * @param et
	 * @param wk
	 */
	private void dhJSearch(String k, int jt, int cid, int et, int pt, int wk) {
		// This search sends no uid or token; it relies only on the signed app headers and the
		// filter parameters.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = MD5Util.MD5(time, "/v1/j/search", "get");
		RequestParams params = new RequestParams(
				getString(R.string.server_url) + "/v1/j/search");
		params.addHeader("app_timestamp", time);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", sign);
		params.addBodyParameter("k", k);
		params.addBodyParameter("jt", "" + jt);
		params.addBodyParameter("cid", "" + cid);
		params.addBodyParameter("et", "" + et);
		params.addBodyParameter("pt", "" + pt);
		params.addBodyParameter("wk", "" + wk);
		// Uses the shared page field, so the caller must set it before calling; page 1 replaces
		// the list and higher pages append.
		params.addBodyParameter("page", page + "");
		// Later pages send the timestamp from page 1, so paging stays tied to the same result set.
		if (page > 1) {
			params.addHeader("intern_list_ts", intern_list_ts + "");
			Log.e("intern_list_ts", intern_list_ts + "");
		}
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				httpNewDialog.gone();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpNewDialog.gone();
				Log.e("jsearch:onError", String.valueOf(arg0.getMessage()));
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onFinished() {
				httpNewDialog.gone();
			}

			@Override
			public void onSuccess(String arg0) {
				// Hides the dialog opened by dhGetInfo, which does not hide it on the search path.
				httpNewDialog.gone();
				Log.e("jsearch:onSuccess", arg0);
				int status;
				try {
					JSONObject jb = new JSONObject(arg0);
					status = jb.getInt("status");
					if (status == 10000) {
						btnButton.setVisibility(View.VISIBLE);
						JSONObject jb_data = jb.getJSONObject("data");
						JSONArray ja = jb_data.getJSONArray("jobs");
						// Page 1 records a new timestamp and replaces the list. An empty first
						// page shows the no-data view instead.
						if (page == 1) {
							intern_list_ts = jb_data.getLong("timestamp");
							if (ja.length() != 0) {
								llNoData.setVisibility(View.GONE);
								plvSubContent.setVisibility(View.VISIBLE);
								if (list_job.size() != 0) {
									list_job.clear();
								}
								for (int i = 0; i < ja.length(); i++) {
									JSONObject subJob = ja.getJSONObject(i);
									Job job = new Job();
									job.setJid(subJob.getInt("jid"));
									job.setName(subJob.getString("name"));
									job.setRefresh_time(subJob
											.getLong("refresh_time"));
									job.setDeadline(subJob.getLong("deadline"));
									job.setCompany_name(subJob
											.getString("company_name"));
									job.setCity(subJob.getString("city"));
									job.setWorkdays(subJob.getInt("workdays"));
									job.setMin_payment(subJob
											.getInt("min_payment"));
									job.setMax_payment(subJob
											.getInt("max_payment"));
									job.setCompany_avatar(subJob
											.getString("company_avatar"));
									list_job.add(job);
								}
							} else {
								llNoData.setVisibility(View.VISIBLE);
								plvSubContent.setVisibility(View.GONE);
							}
						} else {
							llNoData.setVisibility(View.GONE);
							plvSubContent.setVisibility(View.VISIBLE);
							// An empty later page only shows a toast; the existing list and the
							// raised page number stay as they are.
							if (ja.length() == 0) {
								ToastUtils.show(SubScriptionActivity.this,
										"没有更多数据");
							} else {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject subJob = ja.getJSONObject(i);
									Job job = new Job();
									job.setJid(subJob.getInt("jid"));
									job.setName(subJob.getString("name"));
									job.setDeadline(subJob.getLong("deadline"));
									job.setCompany_name(subJob
											.getString("company_name"));
									job.setCity(subJob.getString("city"));
									job.setWorkdays(subJob.getInt("workdays"));
									job.setMin_payment(subJob
											.getInt("min_payment"));
									job.setMax_payment(subJob
											.getInt("max_payment"));
									job.setCompany_avatar(subJob
											.getString("company_avatar"));
									list_job.add(job);
								}
							}
						}
						// Pull-up stays enabled only when the total count is a multiple of 10 and
						// this batch was not empty. For example, 20 jobs gives BOTH, while 17 jobs
						// gives PULL_FROM_START.
						if (list_job.size() % 10 != 0 || ja.length() <= 0) {
							plvSubContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							plvSubContent.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// 首次加载时列表尚未设置adapter
						if (jobAdapter == null) {
							// The adapter is created on the first successful search and reused
							// after that, so the list keeps the same adapter instance.
							jobAdapter = new JobAdapter(SubScriptionActivity.this);
							jobAdapter.setJobList(list_job);
							plvSubContent.setAdapter(jobAdapter);
						}
						jobAdapter.setJobList(list_job);
						jobAdapter.notifyDataSetChanged();
					} else if (page > 1) {
						page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @description:订阅设置
	 * @param key
	 * @param cid
	 * @param education
	 * @param work_days
	 * @param pay
	 */
	private void dhSubSetting(String key, String city_name, int cid,
			int education, int pay, int work_days) {
		String time = String.valueOf(System.currentTimeMillis());
		String sign = MD5Util.MD5(time, "/v1/sub/setting", "post");
		// Numbers are sent as strings inside a JSON object, which travels as the single "option"
		// body field.
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("key", key);
			jParams.put("city", city_name);
			jParams.put("city_id", cid + "");
			jParams.put("education", education + "");
			jParams.put("workdays", work_days + "");
			// Converts the array_daypay index into the minimum pay the server stores; the mapping
			// is the reverse of the switch in dhGetInfo.
			switch (pay) {
			case 0:
				jParams.put("min_payment", 0 + "");
				break;
			case 1:
				jParams.put("min_payment", 1 + "");
				break;
			case 2:
				jParams.put("min_payment", 50 + "");
				break;
			case 3:
				jParams.put("min_payment", 100 + "");
				break;
			case 4:
				jParams.put("min_payment", 200 + "");
				break;
			case 5:
				jParams.put("min_payment", 500 + "");
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams(
				getString(R.string.server_url) + "/v1/sub/setting");
		params.addHeader("app_timestamp", time);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", sign);
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Log.e("sub_setting:onError", String.valueOf(arg0.getMessage()));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("sub_setting:onSuccess", arg0);
				try {
					JSONObject jb = new JSONObject(arg0);
					int status = jb.getInt("status");
					// The list is reloaded only after a successful save; on failure the view stays
					// on the list with its old contents.
					if (status == 10000) {
						dhGetInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
