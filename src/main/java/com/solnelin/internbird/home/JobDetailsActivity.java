/*
 * Shows a company page, a job page or an arbitrary page in a WebView, with a bottom bar for
 * delivering a resume and favoriting. The "intent_type" extra picks the first mode; after that,
 * in-page link clicks and the back key re-derive the mode from the URL path and update the title,
 * bar and ids. While the user is logged in, each mode change asks the server for the job or
 * company status and repaints the bar. The job status reply fills the company and job-owner ids
 * that the delivery request later sends. A login broadcast re-runs initData, so the page reloads
 * and the status is fetched again.
 */
package com.solnelin.internbird.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/***
 * 职位详情页（包括公司详情页、职位详情页、commonwebView）
 */
public class JobDetailsActivity extends BaseActivity {

	private WebView wvJobDetail;
	private RelativeLayout rlBottom;
	private LinearLayout llBack, llDeliver, llCollect, llJobDetail;
	private ImageView ivDeliver, ivCollect;
	private TextView tvTitle, tvDeliver, tvCollect;
	/**
	 * Page mode: 1 is company, 2 is job, 3 and 4 are pages with no bottom bar. Navigation and the
	 * back key change it, and the collect click and favorite-cancel reply read it.
	 */
	private int intent_type;
	private boolean is_login;
	private long uId;
	private String auth_token;
	/**
	 * Reset on each initData run; shouldOverrideUrlLoading sets it to false before its job-id
	 * check reads it.
	 */
	private boolean is_first=true;
	private int mCid;//公司ID
	private int mJid;//职位ID
	private JobReceiver jobReceiver;
	private ProgressHttpLocalDialog httpLocalDialog;//本地加载dialog
	private ProgressHttpNewDialog httpNewDialog;//网络加载dialog
	private PreferenceHelper helper;
	/**
	 * Filled only by a successful dhJobStatus reply and sent by dhDelivery, so it stays 0 until a
	 * job status has arrived.
	 */
	private long job_user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 先调用onCreate方法，然后切换布局，然后再初始化View
		super.onCreate(savedInstanceState, R.layout.activity_jobdetails);
		// Registered with the activity stack so the back arrow and back key can remove it through
		// popOneActivity.
		MyActivityManager.getInstance().pushOneActivity(this);
	}
	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpNewDialog = new ProgressHttpNewDialog(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		//注册广播接收者
		jobReceiver = new JobReceiver();
		IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
		// Paired with unregisterReceiver in onDestroy; each matching broadcast runs initData
		// again.
		registerReceiver(jobReceiver, filter);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		wvJobDetail = findView(R.id.wv_job_detail);
		rlBottom = findView(R.id.rl_jbBottom);
		llJobDetail = findView(R.id.ll_jbJobDetail);
		llDeliver = findView(R.id.ll_jbDeliver);
		ivDeliver = findView(R.id.iv_jbDeliver);
		tvDeliver = findView(R.id.tv_jbDeliver);
		llCollect = findView(R.id.ll_jbCollect);
		ivCollect = findView(R.id.iv_jbCollect);
		tvCollect = findView(R.id.tv_jbCollect);
		
		//获取版本
		String versionName=null;
		// versionName stays null if the lookup fails, and the concatenation below then appends the
		// text "null".
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		WebSettings settings_1 = wvJobDetail.getSettings();
		settings_1.setJavaScriptEnabled(true);//支持JavaScript
		
		//向WebView中的ua中添加app标识
		settings_1.setUserAgentString(settings_1.getUserAgentString()+"internbird"+versionName);
	}

	@Override
	public void initData() {
		// Defaults of false, 0 and "" apply when nothing is stored; uid and auth_token go out as
		// headers on every request.
		is_login = helper.getPreferenceBoolean("is_login", false);
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		is_first=true;
		intent_type = getIntent().getIntExtra("intent_type", 0);
		// Caching is off so a reload after login shows current page content.
		wvJobDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		String title;
		String url;
		// Any other type, including the default 0, loads no page and leaves the bar as the layout
		// defines it.
		switch (intent_type) {// 根据intent的type，切换title及是否显示简历投递和收藏
			case 1:
				// 通过点击公司名称进入页面
				tvTitle.setText("公司详情");
				// A missing extra gives 0, which is then used both in the page URL and in the
				// status request.
				mCid = getIntent().getIntExtra("company_id", 0);
				Log.e("mCid","mCid:"+mCid);
				wvJobDetail.loadUrl("http://m.jobsite.example/company/detail/" + mCid);
				llJobDetail.setVisibility(View.GONE);
				tvCollect.setText("收藏公司");
				// Without login no status is fetched, and the bar keeps its layout labels.
				if(is_login){
					dhCompanyStatus(mCid);
				}
				break;
			case 2:
				// 通过点击职位进入页面
				tvTitle.setText("职位详情");
				llDeliver.setVisibility(View.VISIBLE);
				mJid = getIntent().getIntExtra("job_id", 0);
				// mCid is not set here; dhJobStatus fills it from the server reply.
				wvJobDetail.loadUrl("http://m.jobsite.example/job/detail/" + mJid);
				if(is_login){
					dhJobStatus(mJid);
				}
				break;
			case 3:
				// 通过点击首页banner进入页面
				rlBottom.setVisibility(View.GONE);
				title = getIntent().getStringExtra("banner_title");
				tvTitle.setText(title);
				url = getIntent().getStringExtra("url");
				wvJobDetail.loadUrl(url);
				break;
			case 4:
				rlBottom.setVisibility(View.GONE);
				title = getIntent().getStringExtra("banner_title");
				tvTitle.setText(title);
				url = getIntent().getStringExtra("url");
				wvJobDetail.loadUrl(url);
				break;
		}
		// A new client replaces the old one each time initData runs.
		wvJobDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in the same view and returning true keeps every link inside this
				// WebView.
				view.loadUrl(url);
				is_first = false;
				Uri uri = Uri.parse(url);
				// A job page has a path starting with "/job/" and a last segment of 1 to 9 digits;
				// "/job/detail/123" matches and gives id 123, while "/company/detail/5" takes the
				// company branch. String.valueOf turns a null path into "null", so startsWith
				// cannot throw.
				if (String.valueOf(uri.getPath()).startsWith("/job/") && uri.getLastPathSegment().matches("\\d{1,9}")) {//根据URL判断将要跳转的页面为职位还是公司
					intent_type = 2;
					tvTitle.setText("职位详情");
					tvCollect.setText("收藏职位");
					llDeliver.setVisibility(View.VISIBLE);
					if (!is_first) {
						// 从URL中截取职位ID
						mJid = Integer.valueOf(uri.getLastPathSegment());
						if(is_login){
							dhJobStatus(mJid);
						}
					}
				} else {
					intent_type = 1;
					tvTitle.setText("公司详情");
					tvCollect.setText("收藏公司");
					llDeliver.setVisibility(View.GONE);
					if(is_login){
						// The company branch re-queries mCid, the last company id known, not one
						// parsed from the URL.
						dhCompanyStatus(mCid);						
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only the job-detail part and the bottom bar are toggled here; the title and
				// labels are set elsewhere.
				switch (intent_type) {// 根据type切换是否显示简历投递和收藏
				case 1:
					llJobDetail.setVisibility(View.GONE);
					break;
				case 2:
					llJobDetail.setVisibility(View.VISIBLE);
					break;
				case 3:
					rlBottom.setVisibility(View.GONE);
					break;
				case 4:
					rlBottom.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
	}

	@Override
	public void initEvent() {
		// 返回上一页面
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(JobDetailsActivity.this);
			}
		});
		// 简历投递
		llDeliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(is_login){//判断是否登录
					// The button label is the delivered flag; dhJobStatus and dhDelivery set it to
					// "已投递".
					if(!tvDeliver.getText().toString().equals("已投递")){
						// Sends the mCid and job_user_id that an earlier job status reply stored.
						dhDelivery(mJid);//投递简历
					}else{
						ToastUtils.show(JobDetailsActivity.this,"已投递，不可重复投递");
					}
				}else{
					// After login, the broadcast that LoginActivity's flow sends makes the
					// receiver refresh this page.
					Intent intent=new Intent(JobDetailsActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// 收藏公司或职位
		llCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(is_login){
					// Types 3 and 4 do nothing, since their bar is hidden.
					switch (intent_type) {
					case 1:
						// The label text decides the action: "已收藏" cancels the favorite, any other
						// text adds it.
						if(!tvCollect.getText().toString().equals("已收藏")){
							dhCollect("company", mCid);
						}else{
							dhFavoriteCancel("company", mCid);
						}
						break;
					case 2:
						if(!tvCollect.getText().toString().equals("已收藏")){
							dhCollect("job", mJid);
						}else{
							dhFavoriteCancel("job", mJid);
						}
						break;
					}
				}else{
					Intent intent=new Intent(JobDetailsActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With WebView history, back steps within the page and rebuilds the mode from the URL it
		// returns to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvJobDetail.canGoBack()) {
			wvJobDetail.goBack();// 返回前一页面
			// The list is read after goBack, so its current item is the page being returned to.
			WebBackForwardList mWebBackForwardList = wvJobDetail.copyBackForwardList();
			int mCurrentIndex = mWebBackForwardList.getCurrentIndex();//获取当前页面的历史索引
			WebHistoryItem mCurrentItem = mWebBackForwardList.getItemAtIndex(mCurrentIndex);//拿到当前页面的item
			String url=mCurrentItem.getUrl();//得到当前页面的URL
			Uri uri = Uri.parse(url);
			if (String.valueOf(uri.getPath()).startsWith("/job/") && uri.getLastPathSegment().matches("\\d{1,9}")) {//判断返回的子URL中包含“job”，表示将要返回的页面是职位
				intent_type = 2;
				tvTitle.setText("职位详情");
				tvCollect.setText("收藏职位");
				llDeliver.setVisibility(View.VISIBLE);
				// An index above 0 means the id comes from the URL. At index 0 the first page is
				// shown, so the job_id extra is used; for example, a start on job 42 gives mJid
				// 42.
				if (mWebBackForwardList.getCurrentIndex()>0) {
					mJid = Integer.valueOf(uri.getLastPathSegment());
					if(is_login){
						dhJobStatus(mJid);
					}
				}else{
					mJid=getIntent().getIntExtra("job_id", 0);
					if(is_login){
						dhJobStatus(mJid);
					}
				}
			} else {
				intent_type = 1;
				tvTitle.setText("公司详情");
				tvCollect.setText("收藏公司");
				llDeliver.setVisibility(View.GONE);
				if(is_login){
					dhCompanyStatus(mCid);					
				}
			}
		}else{
			// With no WebView history, the back key removes the activity from the stack and
			// default handling runs. Other keys go straight to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				MyActivityManager.getInstance().popOneActivity(this);
			}
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks the back key as handled after an in-page step back.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBoot.
		unregisterReceiver(jobReceiver);
	}
	/**
	 * 职位状态
	 *
	 * @param jid
	 */
	private void dhJobStatus(int jid) {
		String app_timestamp = String.valueOf(System.currentTimeMillis());
		String app_uri="/v1/job/status/" + jid;
		String app_request="get";
		// The signature covers the timestamp, the path without the server base, and the lowercase
		// method. Every request here builds its headers this same way.
		String app_sign = MD5Util.MD5(app_timestamp,app_uri,app_request);
		RequestParams params = new RequestParams(getString(R.string.server_url)+app_uri);
		params.addHeader("app_timestamp", app_timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", app_sign);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		// Hidden in onSuccess and onError; onCancelled leaves it showing.
		httpNewDialog.visible();
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpNewDialog.gone();
				Log.e("job_status:error", String.valueOf(arg0.getMessage()));
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String arg0) {
				httpNewDialog.gone();
				Log.e("job_status:success", arg0);
				try {
					JSONObject jObject=new JSONObject(arg0);
					// The bar changes only when status is 10000; other statuses leave it as it
					// was.
					if(jObject.getInt("status")==10000){
						JSONObject jb=jObject.getJSONObject("data");
						JSONObject jb_job=jb.getJSONObject("job");
						// Stored for dhDelivery and for company status and favorites after
						// navigating away from the job.
						mCid=jb_job.getInt("company_id");
						job_user_id=jb_job.getLong("user_id");
						int isDelivered=jb.getInt("isDelivered");
						int isFavorite=jb.getInt("isFavorite");
						// Only the value 1 sets the flag; any other value restores the default
						// label, colour and icon.
						if(isDelivered==1){
							tvDeliver.setText("已投递");
							tvDeliver.setTextColor(getResources().getColor(R.color.font_small_black));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
						}else{
							tvDeliver.setText("一键投递");
							tvDeliver.setTextColor(getResources().getColor(R.color.font_green));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_normal);
						}
						if(isFavorite==1){
							ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
							tvCollect.setTextColor(getResources().getColor(R.color.font_small_black));
							tvCollect.setText("已收藏");
						}else{
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(getResources().getColor(R.color.font_blue));
							tvCollect.setText("收藏职位");
						}
					}
				} catch (JSONException e) {
					// By this point the dialog is already hidden, so a malformed reply only leaves
					// the bar unchanged.
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 公司状态
	 *
	 * @param cid
	 */
	private void dhCompanyStatus(int cid) {
		String app_timestamp = String.valueOf(System.currentTimeMillis());
		String app_uri="/v1/company/status/" + cid;
		String app_request="get";
		String app_sign = MD5Util.MD5(app_timestamp,app_uri,app_request);
		RequestParams params = new RequestParams(getString(R.string.server_url)+app_uri);
		params.addHeader("app_timestamp", app_timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", app_sign);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		httpNewDialog.visible();
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpNewDialog.gone();
				Log.e("company_status:error", String.valueOf(arg0.getMessage()));
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String arg0) {
				httpNewDialog.gone();
				Log.e("company_status:success", arg0);
				try {
					JSONObject jb=new JSONObject(arg0);
					if(jb.getInt("status")==10000){
						JSONObject jb_data=jb.getJSONObject("data");
						// The company status reply carries only the favorite flag, with no
						// delivery state.
						int isFavorite=jb_data.getInt("isFavorite");
						if(isFavorite==1){
							ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
							tvCollect.setTextColor(getResources().getColor(R.color.font_small_black));
							tvCollect.setText("已收藏");
						}else{
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(getResources().getColor(R.color.font_blue));
							tvCollect.setText("收藏公司");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 收藏职位或公司
	 */
	private void dhCollect(String type,int id) {
		String app_timestamp = String.valueOf(System.currentTimeMillis());
		String app_uri="/v1/favorite/add";
		String app_request="post";
		String app_sign = MD5Util.MD5(app_timestamp,app_uri,app_request);
		JSONObject jb=new JSONObject();
		try {
			jb.put("type",type);
			// The id goes out as a JSON number here, while dhFavoriteCancel sends it as a string.
			jb.put("id",id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams(getString(R.string.server_url) + app_uri);
		params.addHeader("app_timestamp", app_timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", app_sign);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		// The JSON goes as the form field "option", not as a raw body.
		params.addBodyParameter("option", jb.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
				Log.e("error:favorite_add", String.valueOf(arg0.getMessage()));
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String arg0) {
				httpLocalDialog.gone();
				Log.e("success:favorite_add", arg0);
				try {
					JSONObject jb=new JSONObject(arg0);
					if(jb.getInt("status")==10000){
						ToastUtils.show(JobDetailsActivity.this,"收藏成功");
						ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
						tvCollect.setTextColor(getResources().getColor(R.color.font_small_black));
						tvCollect.setText("已收藏");
					}else{
						// A reply without "desc" makes getString throw, which the catch below
						// logs.
						ToastUtils.show(JobDetailsActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 投递简历
	 *
	 * @param job_id
	 */
	private void dhDelivery(int job_id) {
		String app_timestamp = String.valueOf(System.currentTimeMillis());
		String app_uri="/v1/private/resume/delivery";
		String app_request="post";
		String app_sign = MD5Util.MD5(app_timestamp,app_uri,app_request);
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("job_id", job_id);
			jParams.put("job_user_id", job_user_id);
			// job_user_id and mCid are 0 unless a job status reply has already arrived.
			jParams.put("job_company_id", mCid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams(getString(R.string.server_url)+app_uri);
		params.addHeader("app_timestamp", app_timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", app_sign);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Log.e("error:delivery", String.valueOf(arg0.getMessage()));
				httpLocalDialog.gone();
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String arg0) {
				Log.e("success:delivery", arg0);
				httpLocalDialog.gone();
				try {
					JSONObject jb=new JSONObject(arg0);
					if(jb.getInt("status")==10000){
						ToastUtils.show(JobDetailsActivity.this,"简历投递成功");
						tvDeliver.setText("已投递");
						ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
						tvDeliver.setTextColor(getResources().getColor(R.color.font_small_black));
						// Sent after a successful delivery so that other screens can react.
						Intent intent=new Intent("com.tutou.internbird.message.DELIVER");
						sendBroadcast(intent);
					}else{
						ToastUtils.show(JobDetailsActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 取消收藏
	 * @param type
	 * @param id
	 */
	private void dhFavoriteCancel(String type,int id) {
		String app_timestamp = String.valueOf(System.currentTimeMillis());
		String app_uri="/v1/favorite/cancel";
		String app_request="post";
		String app_sign = MD5Util.MD5(app_timestamp,app_uri,app_request);
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("type",type);
			jParams.put("id",id+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams(getString(R.string.server_url)+app_uri);
		params.addHeader("app_timestamp", app_timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", app_sign);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
				// Unlike the other requests, this one also hides its dialog on cancel and on
				// finish.
				httpLocalDialog.gone();
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
				Log.e("favorite_cancel:error", String.valueOf(arg0.getMessage()));
			}
			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}
			@Override
			public void onSuccess(String arg0) {
				httpLocalDialog.gone();
				Log.e("favorite_success", arg0);
				try {
					JSONObject jb=new JSONObject(arg0);
					if(jb.getInt("status")==10000){
						ToastUtils.show(JobDetailsActivity.this,"取消收藏");
						// The label reset follows the current intent_type; types 3 and 4 change
						// nothing.
						switch (intent_type) {
						case 1:
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(getResources().getColor(R.color.font_blue));
							tvCollect.setText("收藏公司");
							break;
						case 2:
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(getResources().getColor(R.color.font_blue));
							tvCollect.setText("收藏职位");
							break;
						}
					}else{
						ToastUtils.show(JobDetailsActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 自定义广播接收者
	 */
	public class JobReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-running initData re-reads login data, reloads the page, sets a new WebViewClient
			// and fetches the status again.
			initData();
		}
	}
}
