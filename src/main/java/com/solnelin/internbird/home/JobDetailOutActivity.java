/*
 * Shows an externally linked job posting in a WebView and lets the user deliver a resume, favorite
 * or unfavorite the job, report it, and share its link. initData reads login state, user id and
 * token from preferences, loads the mobile detail page for the job id passed in the intent, and
 * fires a status request whose reply sets the deliver and collect views and fills the share title,
 * text and icon. Taps handled in initEvent then send the delivery and favorite requests; each
 * updates the same views when the reply status is 10000 and otherwise shows the server's desc
 * text. The isDelivered field and the collect label's text carry state from the status reply to
 * later taps.
 */
package com.solnelin.internbird.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 外链的职位详情
 */

public class JobDetailOutActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llShare;
    private LinearLayout llAccuse;
    private WebView wvOut;
    private LinearLayout llDeliver;
    private LinearLayout llCollect;
    /**
     * Read only in initData; while it is false, the deliver and collect buttons open LoginActivity
     * instead of sending requests.
     */
    private boolean is_login;
    private PreferenceHelper helper;
    /**
     * User id and token go out as the uid and auth_token headers on every request; they default to
     * 0 and an empty string when preferences hold nothing.
     */
    private long uId;
    private String auth_token;
    /**
     * Job id from the intent extra job_id, 0 when absent; it forms the page URL, the request paths
     * and the JSON bodies.
     */
    private int job_id;
    private ImageView ivDeliverIcon;
    private TextView tvDeliver;
    private ImageView ivCollectIcon;
    private TextView tvCollect;
    /**
     * Steers the deliver button: 0 sends a delivery, 1 means already delivered, and any other
     * value is treated as offline. It starts at 0, is set from the status reply, is overwritten by
     * the job's state when that is above 1, and becomes 1 after a successful delivery.
     */
    private int isDelivered;
    /**
     * The icon URL, title and content stay null until the status reply fills them, whereas
     * share_address is set in initData, so copying or opening the link works before the reply.
     */
    private String share_icon_url;
    private String share_title;
    private String share_content;
    private String share_address;
    /**
     * The first dialog is shown only around the status request, the second around the delivery and
     * favorite requests.
     */
    private ProgressHttpNewDialog httpNewDialog;
    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate; initView looks views up by id, so
        // the layout must be in place before those lookups run.
        setContentView(R.layout.activity_job_detail_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpNewDialog = new ProgressHttpNewDialog(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_back);
        tvTitle = findView(R.id.tv_title);
        llShare = findView(R.id.ll_share);
        llAccuse = findView(R.id.ll_accuse);
        wvOut = findView(R.id.wv_job_detail_out);
        llDeliver = findView(R.id.ll_deliver);
        ivDeliverIcon = findView(R.id.iv_deliverIcon);
        tvDeliver = findView(R.id.tv_deliver);
        llCollect = findView(R.id.ll_collect);
        ivCollectIcon = findView(R.id.iv_collectIcon);
        tvCollect = findView(R.id.tv_collect);
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Appends a fixed tag and the app's version name to the WebView's default user agent, so
        // the loaded page receives them; JavaScript is enabled for the page and caching follows
        // normal HTTP rules.
        WebSettings settings = wvOut.getSettings();
        String userAgentString = settings.getUserAgentString();
        settings.setUserAgentString(userAgentString + "internbird" + versionName);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void initData() {
        // initData depends on helper from initBoot and on tvTitle and wvOut from initView, so both
        // must already have run.
        tvTitle.setText("职位详情");
        is_login = helper.getPreferenceBoolean("is_login", false);
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        // With job_id 42, both the loaded page and the shared link end in /det/detail/42.
        job_id = getIntent().getIntExtra("job_id", 0);
        wvOut.loadUrl("http://m.jobsite.example/det/detail/" + job_id);
        share_address = "http://m.jobsite.example/det/detail/" + job_id;
        // The page load and the status request proceed independently; the deliver and collect
        // views change only once the status reply arrives.
        dhDetStatus();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(JobDetailOutActivity.this);
            }
        });
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and anchored at the bottom centre; it reports
                // the chosen item through the callback as a position.
                PopWindowShare popWindowShare = new PopWindowShare(JobDetailOutActivity.this);
                popWindowShare.showAtLocation(llShare, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popWindowShare.setShareCallback(new PosInterface() {
                    @Override
                    public void setPosCallback(int pos) {
                        UMImage uMImage = new UMImage(JobDetailOutActivity.this, share_icon_url);
                        // Positions 0 to 3 send the same title, text, link and image to different
                        // SHARE_MEDIA targets, with results going to umShareListener; 4 copies the
                        // link, 5 opens it, and any other position does nothing.
                        switch (pos) {
                            case 0:
                                new ShareAction(JobDetailOutActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withText(share_content)
                                        .withTitle(share_title)
                                        .withTargetUrl(share_address)
                                        .withMedia(uMImage)
                                        .setListenerList(umShareListener)
                                        .share();
                                break;
                            case 1:
                                new ShareAction(JobDetailOutActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withText(share_content)
                                        .withTitle(share_title)
                                        .withTargetUrl(share_address)
                                        .withMedia(uMImage)
                                        .setListenerList(umShareListener)
                                        .share();
                                break;
                            case 2:
                                new ShareAction(JobDetailOutActivity.this).setPlatform(SHARE_MEDIA.SINA)
                                        .withText(share_content)
                                        .withTitle(share_title)
                                        .withTargetUrl(share_address)
                                        .withMedia(uMImage)
                                        .setListenerList(umShareListener)
                                        .share();
                                break;
                            case 3:
                                new ShareAction(JobDetailOutActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                        .withText(share_content)
                                        .withTitle(share_title)
                                        .withTargetUrl(share_address)
                                        .withMedia(uMImage)
                                        .setListenerList(umShareListener)
                                        .share();
                                break;
                            case 4:
                                // Copies share_address as plain text with no label and confirms
                                // with a toast.
                                ClipboardManager cmb = (ClipboardManager) JobDetailOutActivity.this.getSystemService(CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText(null, share_address));
                                ToastUtils.show(JobDetailOutActivity.this, "复制成功");
                                break;
                            case 5:
                                // Hands the job link to whichever app handles ACTION_VIEW for it.
                                Uri uri = Uri.parse(share_address);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                                break;
                        }
                    }
                });
            }
        });
        llAccuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen receives the same job_id this screen was opened with.
                Intent intent = new Intent(JobDetailOutActivity.this, AccuseActivity.class);
                intent.putExtra("job_id", job_id);
                startActivity(intent);
            }
        });
        llDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a status reply with isDelivered 0 but det state 3 sets isDelivered to
                // 3, so a tap reaches the last branch and shows the offline toast instead of
                // sending. Before any reply arrives isDelivered is 0, so a tap sends a delivery.
                if (is_login) {
                    if (isDelivered==0){
                        dhDetDelivery();
                    }else if (isDelivered==1){
                        ToastUtils.show(JobDetailOutActivity.this,"已投递，不可重复投递");
                    }else{
                        ToastUtils.show(JobDetailOutActivity.this,"已下线");
                    }
                } else {
                    Intent intent = new Intent(JobDetailOutActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_login) {
                    // Favorite state is read from the label text, not a field: only the exact text
                    // set by the status reply or dhFavoriteAdd leads to a cancel; any other text
                    // leads to an add.
                    if (!tvCollect.getText().toString().equals("已收藏")) {
                        dhFavoriteAdd();
                    } else {
                        dhFavoriteCancel();
                    }
                } else {
                    Intent intent = new Intent(JobDetailOutActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes 1 under fra_id on every resume, including returns from the login and report
        // screens.
        helper.setPreferenceInt("fra_id", 1);
    }

    /**
     * 投递状态
     */
    private void dhDetStatus() {
        // The path is /v1/det/status/ plus the job id; the headers are sent even when not logged
        // in, then carrying 0 and an empty string.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/det/status/" + job_id, "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        httpNewDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("s:det_status", result);
                // The dialog is hidden before parsing, so a JSONException below cannot leave it on
                // screen.
                httpNewDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    // 10000 is the only status treated as success; any other value leaves views
                    // and share fields unchanged. A missing key throws JSONException, which is
                    // only printed, so views already updated before the failing getter keep their
                    // new values.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");
                        // Stored before the det object is read and may be replaced below by
                        // det.state.
                        isDelivered = jb_data.getInt("isDelivered");
                        int isFavorite = jb_data.getInt("isFavorite");
                        JSONObject jb_det = jb_data.getJSONObject("det");
                        // 1:已投递
                        if (isDelivered == 1) {
                            tvDeliver.setText("已投递");
                            tvDeliver.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_small_black));
                            ivDeliverIcon.setImageResource(R.drawable.job_iv_deliver_selected);
                        } else {
                            tvDeliver.setText("一键投递");
                            tvDeliver.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_green));
                            ivDeliverIcon.setImageResource(R.drawable.job_iv_deliver_normal);
                        }
                        // 已收藏
                        if (isFavorite == 1) {
                            ivCollectIcon.setImageResource(R.drawable.job_iv_collect_selected);
                            tvCollect.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_small_black));
                            tvCollect.setText("已收藏");
                        } else {
                            ivCollectIcon.setImageResource(R.drawable.job_iv_collect_normal);
                            tvCollect.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_blue));
                            tvCollect.setText("收藏职位");
                        }
                        // 分享
                        share_title = "【" + jb_det.getString("name") + "】" + jb_det.getString("company_name") + "|来自实习鸟，猛戳投递！";
                        share_content = jb_det.getString("address");
                        share_icon_url = jb_det.getString("company_avatar");
                        int state = jb_det.getInt("state");
                        // A state above 1 overrides the delivery display with the offline look and
                        // copies the state into isDelivered, so the deliver tap takes its offline
                        // branch; states 0 and 1 keep the earlier result.
                        if (state > 1) {
                            isDelivered = state;
                            tvDeliver.setText("已下线");
                            tvDeliver.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_small_black));
                            ivDeliverIcon.setImageResource(R.drawable.job_iv_deliver_selected);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport error only the dialog is hidden; the views keep their previous
                // look and no message is shown.
                httpNewDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 投递职位
     */
    private void dhDetDelivery() {
        JSONObject jParams = new JSONObject();
        try {
            // The id is sent as a string inside JSON, e.g. job_id 42 becomes {"det_id":"42"},
            // passed as the single form field option.
            jParams.put("det_id", job_id + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/resume/detDelivery", "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("s:det_delivery", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Setting isDelivered to 1 makes a second tap show the already-delivered toast
                    // instead of resending; any other status shows the server's desc text.
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(JobDetailOutActivity.this, "投递成功");
                        isDelivered = 1;
                        tvDeliver.setText("已投递");
                        ivDeliverIcon.setImageResource(R.drawable.job_iv_deliver_selected);
                        tvDeliver.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_small_black));
                    } else {
                        ToastUtils.show(JobDetailOutActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only hide the dialog; isDelivered is unchanged, so another tap retries
                // the delivery.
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

    /**
     * 收藏职位
     */
    private void dhFavoriteAdd() {
        JSONObject jParams = new JSONObject();
        try {
            // For job 42 the body is {"type":"det","id":"42"}, the same shape dhFavoriteCancel
            // sends to the cancel path.
            jParams.put("type", "det");
            jParams.put("id", job_id + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/favorite/add", "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("s:favorite_add", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(JobDetailOutActivity.this, "收藏成功");
                        ivCollectIcon.setImageResource(R.drawable.job_iv_collect_selected);
                        tvCollect.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_small_black));
                        // Setting this exact label is what turns the next collect tap into a
                        // cancel.
                        tvCollect.setText("已收藏");
                        Intent data = new Intent();
                        data.putExtra("is_cancel", false);// 已收藏
                        // Result code 33 with is_cancel false tells the calling screen the job is
                        // now favorited; a later cancel replaces it, since the last setResult
                        // before finishing is the one delivered.
                        setResult(33, data);
                    } else {
                        ToastUtils.show(JobDetailOutActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * 取消收藏职位
     */
    private void dhFavoriteCancel() {
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("type", "det");
            jParams.put("id", job_id + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/favorite/cancel", "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("s:favorite_cancel", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(JobDetailOutActivity.this, "取消收藏");
                        ivCollectIcon.setImageResource(R.drawable.job_iv_collect_normal);
                        tvCollect.setTextColor(ContextCompat.getColor(JobDetailOutActivity.this, R.color.font_blue));
                        // Restoring this label turns the next collect tap back into an add.
                        tvCollect.setText("收藏职位");
                        Intent data = new Intent();
                        data.putExtra("is_cancel", true);// 已取消
                        // Only the cancel result carries jid, identifying which job was removed.
                        data.putExtra("jid", job_id);
                        setResult(33, data);
                    } else {
                        ToastUtils.show(JobDetailOutActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only hide the dialog; the label is unchanged, so another tap repeats the
                // same request.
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

    /**
     * Shared by all four share actions; each callback toasts the platform's enum name with a
     * success, failure or cancel message, using the application context.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(getApplicationContext(), platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(getApplicationContext(), platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(getApplicationContext(), platform + " 分享取消了");
        }
    };

}
