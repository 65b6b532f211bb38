/*
 * Shows a job, referral ("det") or company detail page in a WebView and keeps the native header
 * (title, accuse, share) and bottom bar (deliver, favorite) in step with whichever page is on
 * screen. The intent's intent_type picks the first page. After that, every followed link and every
 * back step parses the URL path and updates intent_type, is_det, jid or cid, then calls a status
 * endpoint. That endpoint's JSON fills isDelivered, isFavorite and the share fields. The deliver
 * and favorite buttons read those fields to pick which POST to send, and favorite changes are
 * reported through setResult. A login broadcast reruns initData, which re-reads the credentials
 * and reloads the intent's page.
 */
package com.solnelin.internbird.home;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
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
import com.solnelin.internbird.help.PosInterface;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.PopWindowShare;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 工作详情/公司详情
 */
public class DetailWebActivity extends BaseActivity {

	private ImageView ivBack;
	private ImageView ivAccuse;
	private ImageView ivShare;
	private TextView tvTitle;
	private WebView wvDetail;
	private RelativeLayout rlBottom;
	private LinearLayout llDeliver;
	private ImageView ivDeliver;
	private TextView tvDeliver;
	private LinearLayout llCollect;
	private ImageView ivCollect;
	private TextView tvCollect;
	private boolean is_det;//是否是内推
	private int jid;// 岗位id
	private int cid;// 公司id
	private PreferenceHelper helper;
	/**
	 * Read from preferences in initData and sent, with auth_token, as a header on every request in
	 * this activity.
	 */
	private long uid;
	private String auth_token;
	private ProgressHttpLocalDialog httpLocalDialog;
	/**
	 * Decides whether the deliver and favorite clicks send requests or open LoginActivity; it is
	 * refreshed only when initData runs.
	 */
	private boolean is_login;
	private ProgressHttpNewDialog httpNewDialog;
	/**
	 * Also rewritten by link and back navigation; dhCollect and dhCollectCancel branch on it to
	 * choose the favorite type and the result they return.
	 */
	private int intent_type;// 1公司 2工作

	/**
	 * Starts as the URL loaded in initData and then follows every navigated or back-stepped URL,
	 * so share, copy and open-in-browser all use the page being shown.
	 */
	private String share_address;// 分享地址
	/**
	 * This and the next two fields are filled only by a successful status response; before that
	 * they are null.
	 */
	private String share_icon_url;// 分享图标地址
	private String share_title;// 分享title
	private String share_content;// 分享内容

	/**
	 * Taken from the job status response and sent with a non-referral delivery.
	 */
	private long job_user_id;
	private int isDelivered;// 0代表未投递，1代表已投递，-1代表有内推 ,其它值代表下线
	/**
	 * Any nonzero value makes the favorite click send a cancel instead of an add.
	 */
	private int isFavorite;// 0代表未收藏，1代表已收藏
	/**
	 * Referral target from the det status; a non-empty value turns the deliver click into opening
	 * AdActivity with this URL.
	 */
	private String redirect_uri;
	/**
	 * When true, leaving through the back button or back key with no history sets result code 4
	 * before closing.
	 */
	private boolean is_scheme;// scheme标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_detail_web);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpNewDialog = new ProgressHttpNewDialog(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);

		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		detailReceiver = new DetailReceiver();
		IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
		registerReceiver(detailReceiver, filter);
		
	}

	@Override
	public void initView() {
		ivBack = findView(R.id.iv_back);
		tvTitle = findView(R.id.tv_title);
		ivAccuse = findView(R.id.iv_accuse);
		ivShare = findView(R.id.iv_share);
		wvDetail = findView(R.id.wv_detail_web);
		rlBottom = findView(R.id.rl_bottom);
		llDeliver = findView(R.id.ll_deliver);
		ivDeliver=findView(R.id.iv_deliverIcon);
		tvDeliver=findView(R.id.tv_deliver);
		llCollect=findView(R.id.ll_collect);
		ivCollect=findView(R.id.iv_collectIcon);
		tvCollect=findView(R.id.tv_collect);
	}

	@Override
	public void initData() {
		// If the package lookup fails, versionName stays null and string concatenation appends the
		// literal text null to the user agent.
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		WebSettings settings = wvDetail.getSettings();
		settings.setUserAgentString(settings.getUserAgentString() + "internbird" + versionName);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		is_scheme = getIntent().getBooleanExtra("is_scheme", false);
		// Login state and credentials are re-read on every run, which is how the login broadcast
		// refreshes them.
		is_login = helper.getPreferenceBoolean("is_login", false);
		uid = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		// The switch has no default, so with any intent_type other than 1 or 2 no page is loaded
		// and no status is fetched.
		intent_type = getIntent().getIntExtra("intent_type", 0);
		switch (intent_type) {
		case 1:
			tvTitle.setText("公司详情");
			llDeliver.setVisibility(View.GONE);
			ivAccuse.setVisibility(View.GONE);
			tvCollect.setText("收藏公司");
			
			cid = getIntent().getIntExtra("company_id", 0);
			// share_address is set to the same URL that is loaded, so sharing works before any
			// navigation happens.
			share_address = "http://m.jobsite.example/company/detail/" + cid;
			wvDetail.loadUrl("http://m.jobsite.example/company/detail/" + cid);
			dhCompanyStatus();
			break;
		case 2:
			tvTitle.setText("职位详情");
			llDeliver.setVisibility(View.VISIBLE);

			// jid and is_det must both be set before dhJobStatus, which reads them to choose the
			// referral or job endpoint.
			jid = getIntent().getIntExtra("job_id", 0);
			is_det = getIntent().getBooleanExtra("is_det", false);
			if (is_det) {
				ivAccuse.setVisibility(View.VISIBLE);
				share_address = "http://m.jobsite.example/det/detail/" + jid;
				wvDetail.loadUrl("http://m.jobsite.example/det/detail/" + jid);
			} else {
				ivAccuse.setVisibility(View.GONE);
				share_address = "http://m.jobsite.example/job/detail/" + jid;
				wvDetail.loadUrl("http://m.jobsite.example/job/detail/" + jid);
			}
			dhJobStatus();
			break;
		}

		// Every link the page follows is loaded in this same WebView and re-parsed, so the native
		// bars match the new page.
		wvDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below tells the WebView not to handle the URL itself, so this
				// explicit loadUrl is what shows the page; share_address follows the link even
				// when no case matches.
				view.loadUrl(url);
				share_address = url;
				Uri uri = Uri.parse(url);
				// For a path such as /job/detail/123 the split gives an empty first element, then
				// job, detail and 123, so strs_detail[1] names the page kind.
				String[] strs_detail = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
				// Only a link whose last path segment is a numeric id is routed; any other link just
				// loads, as in the default case.
				String first_str_detail = strs_detail.length > 1 && uri.getLastPathSegment().matches("\\d{1,9}") ? strs_detail[1] : "";
				switch (first_str_detail) {
				case "job":
					intent_type = 2;
					tvTitle.setText("职位详情");
					tvCollect.setText("收藏职位");
					llDeliver.setVisibility(View.VISIBLE);
					ivAccuse.setVisibility(View.GONE);
					is_det = false;
					
					// The id is the last path segment. For example, ".../job/detail/123?from=app"
					// gives 123.
					jid = Integer.valueOf(uri.getLastPathSegment());
					dhJobStatus();
					break;
				case "company":
					intent_type = 1;
					tvTitle.setText("公司详情");
					tvCollect.setText("收藏公司");
					llDeliver.setVisibility(View.GONE);
					ivAccuse.setVisibility(View.GONE);
					is_det = false;
					// Company pages keep is_det false so dhCollect and dhCollectCancel build a
					// company favorite.
					cid = Integer.valueOf(uri.getLastPathSegment());
					dhCompanyStatus();
					break;
				case "det":
					intent_type = 2;
					tvTitle.setText("职位详情");
					tvCollect.setText("收藏职位");
					llDeliver.setVisibility(View.VISIBLE);
					ivAccuse.setVisibility(View.VISIBLE);
					is_det = true;
					
					jid = Integer.valueOf(uri.getLastPathSegment());
					dhJobStatus();
					break;
				default:
					break;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bottom bar is hidden while a page loads and shown again when loading
				// finishes.
				rlBottom.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				rlBottom.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void initEvent() {
		// Mirrors the back-key branch of onKeyDown: step back in the WebView history, then
		// re-derive the page state from the current entry.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wvDetail.canGoBack()) {
					wvDetail.goBack();
					// A fresh copy of the history is read at its current index to get the URL
					// whose state is restored.
					WebBackForwardList list = wvDetail.copyBackForwardList();
					String url = list.getItemAtIndex(list.getCurrentIndex()).getUrl();

					share_address = url;
					Uri uri = Uri.parse(url);
					String[] strs_detail = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
					// Only a page whose last path segment is a numeric id changes the state.
					String first_str_detail = strs_detail.length > 1 && uri.getLastPathSegment().matches("\\d{1,9}") ? strs_detail[1] : "";
					switch (first_str_detail) {
					case "job":
						intent_type = 2;
						tvTitle.setText("职位详情");
						tvCollect.setText("收藏职位");
						llDeliver.setVisibility(View.VISIBLE);
						ivAccuse.setVisibility(View.GONE);
						is_det = false;
						// At index 0 the id comes from the launching intent's job_id instead of
						// the URL.
						if (list.getCurrentIndex() > 0) {
							jid = Integer.valueOf(uri.getLastPathSegment());
							dhJobStatus();
						} else {
							jid = getIntent().getIntExtra("job_id", 0);
							dhJobStatus();
						}
						break;
					case "det":
						intent_type = 2;
						tvTitle.setText("职位详情");
						tvCollect.setText("收藏职位");
						llDeliver.setVisibility(View.VISIBLE);
						ivAccuse.setVisibility(View.VISIBLE);
						is_det = true;
						if (list.getCurrentIndex() > 0) {
							jid = Integer.valueOf(uri.getLastPathSegment());
							dhJobStatus();
						} else {
							jid = getIntent().getIntExtra("job_id", 0);
							dhJobStatus();
						}
						break;
					case "company":
						intent_type = 1;
						tvTitle.setText("公司详情");
						tvCollect.setText("收藏公司");
						llDeliver.setVisibility(View.GONE);
						ivAccuse.setVisibility(View.GONE);
						is_det = false;
						// Unlike the job cases, company pages always take the id from the URL,
						// even at the first history entry.
						cid = Integer.valueOf(uri.getLastPathSegment());
						dhCompanyStatus();
						break;
					}
				} else {
					// With no history left, the activity is closed through MyActivityManager,
					// after result 4 is set if it was opened by scheme.
					if (is_scheme) {
						DetailWebActivity.this.setResult(4);
					}
					MyActivityManager.getInstance().popOneActivity(DetailWebActivity.this);
				}
			}
		});
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image is built from share_icon_url at click time, so it uses the latest
				// status response.
				final UMImage image = new UMImage(DetailWebActivity.this, share_icon_url);
				PopWindowShare popWindowShare = new PopWindowShare(DetailWebActivity.this);
				popWindowShare.showAtLocation(ivShare, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popWindowShare.setShareCallback(new PosInterface() {
					@Override
					public void setPosCallback(int pos) {
						// pos values 0 to 3 share through ShareAction to WEIXIN, WEIXIN_CIRCLE,
						// SINA and QQ with the same title, text, link and image; 4 copies
						// share_address to the clipboard; 5 opens it with ACTION_VIEW.
						switch (pos) {
						case 0:
							new ShareAction(DetailWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText(share_content).withTitle(share_title)
									.withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 1:
							new ShareAction(DetailWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(share_content).withTitle(share_title)
									.withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 2:
							new ShareAction(DetailWebActivity.this).setPlatform(SHARE_MEDIA.SINA).withText(share_content).withTitle(share_title)
									.withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 3:
							new ShareAction(DetailWebActivity.this).setPlatform(SHARE_MEDIA.QQ).withText(share_content).withTitle(share_title)
									.withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 4:
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText(null, share_address));
							ToastUtils.show(DetailWebActivity.this, "复制成功");
							break;
						case 5:
							Uri uri = Uri.parse(share_address);
							Intent web_intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(web_intent);
							break;
						}
					}
				});
			}
		});
		ivAccuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent accuse_intent = new Intent(DetailWebActivity.this, AccuseActivity.class);
				// Only jid is passed, which holds the current job or referral id.
				accuse_intent.putExtra("job_id", jid);
				startActivity(accuse_intent);
			}
		});
		llDeliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without login the user goes to LoginActivity; is_login changes only after the
				// receiver registered in initBoot gets the login action and reruns initData.
				if (is_login) {
					// Cases: 0 delivers, 1 refuses a repeat, -1 opens redirect_uri, and any other
					// value, such as a state above 1 stored by dhJobStatus, shows the offline
					// toast.
					if (isDelivered == 0) {
						// 点击投递
						dhDelivery();
					}else if(isDelivered==1){
						ToastUtils.show(DetailWebActivity.this, "已投递，不可重复投递");
						return;
					} else if (isDelivered == -1) {
						// 跳转到去投递，即内推
						if(!TextUtils.isEmpty(redirect_uri)){
							Intent intent=new Intent(DetailWebActivity.this, AdActivity.class);
							intent.putExtra("url", redirect_uri);
							startActivity(intent);
						}
					} else {
						ToastUtils.show(DetailWebActivity.this, "已下线");
						return;
					}
				} else {
					Intent intent = new Intent(DetailWebActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_login) {
					// Both cases do the same thing because dhCollect and dhCollectCancel read
					// intent_type and is_det themselves; any other intent_type does nothing.
					switch (intent_type) {
					case 1:
						// 收藏公司
						if (isFavorite == 0) {
							dhCollect();
						} else {
							dhCollectCancel();
						}
						break;
					case 2:
						// 收藏职位
						if (isFavorite == 0) {
							dhCollect();
						} else {
							dhCollectCancel();
						}
						break;
					}
				} else {
					Intent intent = new Intent(DetailWebActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		helper.setPreferenceInt("fra_id", 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(detailReceiver);
		wvDetail = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to UMShareAPI so the share SDK receives what comes back from the
		// share target.
		UMShareAPI.get(DetailWebActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, the back key restores state the same way as the back button and returns
		// true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && wvDetail.canGoBack()) {
			wvDetail.goBack();
			WebBackForwardList list = wvDetail.copyBackForwardList();
			String url=list.getItemAtIndex(list.getCurrentIndex()).getUrl();

			share_address=url;
			Uri uri = Uri.parse(url);
			String[] strs_detail = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
			// Only a page whose last path segment is a numeric id changes the state.
			String first_str_detail = strs_detail.length > 1 && uri.getLastPathSegment().matches("\\d{1,9}") ? strs_detail[1] : "";
			switch (first_str_detail) {
			case "job":
				intent_type=2;
				tvTitle.setText("职位详情");
				tvCollect.setText("收藏职位");
				llDeliver.setVisibility(View.VISIBLE);
				ivAccuse.setVisibility(View.GONE);
				is_det=false;
				if (list.getCurrentIndex() > 0) {
					jid = Integer.valueOf(uri.getLastPathSegment());
					dhJobStatus();
				} else {
					jid = getIntent().getIntExtra("job_id", 0);
					dhJobStatus();
				}
				break;
			case "det":
				intent_type=2;
				tvTitle.setText("职位详情");
				tvCollect.setText("收藏职位");
				llDeliver.setVisibility(View.VISIBLE);
				ivAccuse.setVisibility(View.VISIBLE);
				is_det = true;
				if (list.getCurrentIndex() > 0) {
					jid = Integer.valueOf(uri.getLastPathSegment());
					dhJobStatus();
				} else {
					jid = getIntent().getIntExtra("job_id", 0);
					dhJobStatus();
				}
				break;
			case "company":
				intent_type=1;
				tvTitle.setText("公司详情");
				tvCollect.setText("收藏公司");
				llDeliver.setVisibility(View.GONE);
				ivAccuse.setVisibility(View.GONE);
				is_det = false;
				cid = Integer.valueOf(uri.getLastPathSegment());
				dhCompanyStatus();
				break;
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no history, the key closes the activity the same way the back button does, then
			// still lets the default key handling run.
			if (is_scheme) {
				DetailWebActivity.this.setResult(4);
			}
			MyActivityManager.getInstance().popOneActivity(DetailWebActivity.this);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 职位/内推状态请求
	 */
	private void dhJobStatus() {
		// is_det picks the referral or job status endpoint; both send the uid and auth_token
		// headers.
		RequestParams params = null;
		if (!is_det) {
			params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/job/status/" + jid, "get");
		} else {
			params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/det/status/" + jid, "get");
		}
		params.addHeader("uid", uid + "");
		params.addHeader("auth_token", auth_token);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpNewDialog.gone();
				Log.e("job_status:success", result);
				try {
					JSONObject jObject = new JSONObject(result);
					int sta = jObject.getInt("status");
					// Only status 10000 is handled; any other status leaves the fields and views
					// unchanged.
					if (sta == 10000) {
						JSONObject jb = jObject.getJSONObject("data");
						isDelivered = jb.getInt("isDelivered");
						isFavorite = jb.getInt("isFavorite");
						
						// The deliver button is set from isDelivered first, and the job state or
						// redirect_uri below can then override it.
						if (isDelivered==1) {
							tvDeliver.setText("已投递");
							tvDeliver.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
						} else {
							tvDeliver.setText("一键投递");
							tvDeliver.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_green));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_normal);
						}
						if (isFavorite == 1) {
							ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
							tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));
							tvCollect.setText("已收藏");
						} else {
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_blue));
							tvCollect.setText("收藏职位");
						}

						if (!is_det) {
							JSONObject jb_job = jb.getJSONObject("job");
							cid = jb_job.getInt("company_id");
							job_user_id = jb_job.getLong("user_id");
							int state=jb_job.getInt("state");
							// A job state above 1 is copied into isDelivered; for example, state 3
							// makes isDelivered 3, so the deliver click falls to its offline
							// branch.
							if(state>1){
								isDelivered = state;
								tvDeliver.setText("已下线");
								tvDeliver.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));
								ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
							}
							share_title = "【" + jb_job.getString("name") + "】" + jb_job.getString("company_name") + "|来自实习鸟校招，猛戳投递！";
							// remarks holds a JSON string that is parsed again for its attr field;
							// a JSONException here stops the parse after the button updates,
							// leaving share_content and share_icon_url as they were.
							String remark = new JSONObject(jb_job.getString("remarks")).getString("attr");
							share_content = remark + "|" + jb_job.getString("address");
							share_icon_url = jb_job.getString("company_avatar");
						} else {
							JSONObject jb_det = jb.getJSONObject("det");
							int state=jb_det.getInt("state");
							redirect_uri = jb_det.getString("redirect_uri");
							// A non-empty redirect_uri takes priority over state: isDelivered
							// becomes -1 and the button switches to the view-target form.
							if (!TextUtils.isEmpty(redirect_uri)) {
								isDelivered = -1;
								tvDeliver.setText("去查看");
								tvDeliver.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_green));
								ivDeliver.setImageResource(R.drawable.job_iv_look);
							} else{
								if(state>1){
									isDelivered = state;
									tvDeliver.setText("已下线");
									tvDeliver.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));
									ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
								} 
							}
							share_title = "【" + jb_det.getString("name") + "】" + jb_det.getString("company_name") + "|来自实习鸟校招，猛戳投递！";
							share_content = jb_det.getString("address");
							share_icon_url = jb_det.getString("company_avatar");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				httpNewDialog.gone();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 公司请求状态
	 */
	private void dhCompanyStatus() {
		// Only isFavorite and the share fields are refreshed; isDelivered is left as it was
		// because the deliver button is hidden for companies.
		RequestParams params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/company/status/" + cid, "get");
		params.addHeader("uid", uid + "");
		params.addHeader("auth_token", auth_token);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpNewDialog.gone();
				Log.e("company_status:success", result);
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					if (status == 10000) {
						JSONObject jObject = jb.getJSONObject("data");
						isFavorite = jObject.getInt("isFavorite");
						if (isFavorite == 1) {
							ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
							tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));
							tvCollect.setText("已收藏");
						} else {
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_blue));
							tvCollect.setText("收藏公司");
						}

						JSONObject jb_company = jObject.getJSONObject("company");
						share_title = jb_company.getString("name") + "|适合你的职位都在这里，快进来看看吧";
						// For example, with job_online_num 5 the text reads the company title
						// followed by 共有5个在招职位.
						share_content = jb_company.getString("title") + ",共有" + jb_company.getString("job_online_num") + "个在招职位";
						share_icon_url = jb_company.getString("avatar");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				httpNewDialog.gone();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 投递
	 */
	private void dhDelivery() {
		// A non-referral delivery sends the job id, the poster's user id and the company id, the
		// latter two filled by dhJobStatus; a referral sends only det_id.
		JSONObject jParams = new JSONObject();
		try {
			if (!is_det) {
				jParams.put("job_id", jid);
				jParams.put("job_user_id", job_user_id);
				jParams.put("job_company_id", cid);
			} else {
				jParams.put("det_id", jid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = null;
		if (!is_det) {
			params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/private/resume/delivery", "post");
		} else {
			params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/private/resume/detDelivery", "post");
		}
		params.addHeader("uid", uid + "");
		params.addHeader("auth_token", auth_token);
		// The JSON is sent as a single form field named option, the same way as in the favorite
		// requests.
		params.addBodyParameter("option", jParams.toString());
		// The local dialog is shown before the post and hidden in both onSuccess and onError.
		httpLocalDialog.visible();

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("success:delivery", result);
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(result);
					int deliver_status = jb.getInt("status");
					if (deliver_status == 10000) {
						ToastUtils.show(DetailWebActivity.this, "简历投递成功");
						// Setting isDelivered to 1 makes a second click show the already-delivered
						// toast without sending a request.
						isDelivered = 1;
						tvDeliver.setText("已投递");
						ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
						tvDeliver.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));

						Intent intent = new Intent("com.tutou.internbird.message.DELIVER");
						DetailWebActivity.this.sendBroadcast(intent);
					} else {
						// On a non-success status the server's desc text is shown and the deliver
						// state is left unchanged.
						ToastUtils.show(DetailWebActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				httpLocalDialog.gone();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 公司职位收藏
	 */
	private void dhCollect() {
		// The type and id pair is company with cid or job with jid, chosen by intent_type, or det
		// with jid when is_det is set; with is_det false and any other intent_type the object
		// stays empty.
		JSONObject jb = new JSONObject();
		try {
			if (!is_det) {
				switch (intent_type) {
				case 1:
					jb.put("type", "company");
					jb.put("id", cid);
					break;
				case 2:
					jb.put("type", "job");
					jb.put("id", jid);
					break;
				}
			} else {
				jb.put("type", "det");
				jb.put("id", jid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/favorite/add", "post");
		params.addHeader("uid", uid + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jb.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("success:favorite_add", result);
				try {
					JSONObject jb = new JSONObject(result);
					int sta = jb.getInt("status");
					if (sta == 10000) {
						ToastUtils.show(DetailWebActivity.this, "收藏成功");
						isFavorite = 1;
						ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
						tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_small_black));
						tvCollect.setText("已收藏");

						Intent data = new Intent();
						// A successful add returns result 32 with is_company_cancel false for a
						// company, or 31 with is_job_cancel false for a job; a later cancel in the
						// same session replaces this result.
						switch (intent_type) {
						case 1:
							data.putExtra("is_company_cancel", false);
							DetailWebActivity.this.setResult(32, data);
							break;
						case 2:
							data.putExtra("is_job_cancel", false);
							DetailWebActivity.this.setResult(31, data);
							break;
						}
					} else {
						ToastUtils.show(DetailWebActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				httpLocalDialog.gone();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 职位，公司，内推取消收藏
	 */
	private void dhCollectCancel() {
		// Builds the same type and id pair as dhCollect, so the add and cancel requests name the
		// same item.
		JSONObject jParams = new JSONObject();
		try {
			if (!is_det) {
				switch (intent_type) {
				case 1:
					jParams.put("type", "company");
					jParams.put("id", cid);
					break;
				case 2:
					jParams.put("type", "job");
					jParams.put("id", jid);
					break;
				}
			} else {
				jParams.put("type", "det");
				jParams.put("id", jid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = HttpHelp.getRequestParams(DetailWebActivity.this, "/v1/favorite/cancel", "post");
		params.addHeader("uid", uid + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("favorite_success", result);
				try {
					JSONObject jb = new JSONObject(result);
					int cancel_status = jb.getInt("status");
					if (cancel_status == 10000) {
						ToastUtils.show(DetailWebActivity.this, "取消收藏");
						isFavorite = 0;
						// The result carries the cancelled id; for example, cancelling company 42
						// returns code 32 with is_company_cancel true and company_id 42.
						switch (intent_type) {
						case 1:
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_blue));
							tvCollect.setText("收藏公司");

							// 返回一个公司取消收藏的数据
							Intent data = new Intent();
							data.putExtra("is_company_cancel", true);
							data.putExtra("company_id", cid);
							DetailWebActivity.this.setResult(32, data);
							break;
						case 2:
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(DetailWebActivity.this, R.color.font_blue));
							tvCollect.setText("收藏职位");

							// 返回一个职位取消收藏的数据
							Intent job_data = new Intent();
							job_data.putExtra("is_job_cancel", true);
							job_data.putExtra("jid", jid);
							DetailWebActivity.this.setResult(31, job_data);
							break;
						}
					} else {
						ToastUtils.show(DetailWebActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				httpLocalDialog.gone();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				// Unlike the other requests, this one also hides the dialog on cancel and in
				// onFinished.
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}
		});
	}

	/**
	 * Shows a toast naming the platform when a share started from the share popup succeeds, fails
	 * or is cancelled.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
			ToastUtils.show(getApplicationContext(), share_media + " 分享成功啦");
		}

		@Override
		public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {
			ToastUtils.show(getApplicationContext(), share_media + " 分享失败啦");
		}

		@Override
		public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
			ToastUtils.show(getApplicationContext(), share_media + " 分享取消了");
		}
	};
	/**
	 * Created in initBoot and unregistered in onDestroy.
	 */
	private DetailReceiver detailReceiver;

	/**
	 * Rerunning initData on the login action re-reads is_login, uid and auth_token, reloads the
	 * intent's page, re-fetches its status and sets a new WebViewClient; any navigation inside the
	 * WebView is replaced by the intent's page.
	 */
	private class DetailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}

}
