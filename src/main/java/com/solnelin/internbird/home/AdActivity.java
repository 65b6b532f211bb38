/*
 * Hosts an ad page in a WebView and turns links to job or company detail pages into launches of
 * DetailWebActivity instead of loading them in place. The URL and an is_scheme flag come from the
 * intent. Each clicked link is classified by its first path segment and a numeric last segment,
 * and the parsed type and id are kept in fields before the detail intent is built. Back navigation
 * walks the WebView history first and only then closes the screen, setting result code 4 when
 * is_scheme was passed.
 */
package com.solnelin.internbird.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;

/**
 * Describe:首页广告界面，实现各种广告跳转功能
 */
public class AdActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;

    private WebView wvAd;
    /**
     * Set from the intent. When true, leaving the screen sets result code 4 for the caller.
     */
    private boolean is_scheme;
    private int cid,jid;
    private boolean is_det;
    private PreferenceHelper helper;
    /**
     * Route chosen for the last clicked link: 0 loads it in place, 1 opens company detail, 2 opens
     * job detail. It decides which extras are put on the DetailWebActivity intent.
     */
    private int intent_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
    }


    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);

        wvAd = findView(R.id.wv_aAd);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        is_scheme = getIntent().getBooleanExtra("is_scheme",false);
        String url = getIntent().getStringExtra("url");

        // Stays null if the package lookup fails, and string concatenation then appends the text
        // null.
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebSettings ws = wvAd.getSettings();
        String ua = ws.getUserAgentString();
        // The marker and version are appended with no separator, so the user agent ends in
        // internbird followed by the version name.
        ua = ua + "internbird" + version;
        ws.setUserAgentString(ua);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        wvAd.loadUrl(url);
        wvAd.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                // A path such as /det/123 splits into an empty string, det and 123, so index 1
                // holds the first segment while the id comes from the last one. For /company/7 the
                // switch gets company and cid becomes 7.
                String[] strs_detail = path == null ? new String[0] : path.split("/");
                // Only a link whose last path segment is a numeric id is routed; any other link
                // loads here, as in the default case.
                String s = strs_detail.length > 1 && uri.getLastPathSegment().matches("\\d{1,9}") ? strs_detail[1] : "";
                // At most nine digits always fits in an int, so Integer.valueOf cannot overflow in
                // these cases. Deeper paths such as /job/a/5 still route by their first segment.
                switch (s) {
                    case "det":
                    intent_type = 2;
                    is_det = true;
                    // The id is the last path segment, so a query string does not matter.
                    jid = Integer.valueOf(uri.getLastPathSegment());
                    break;
                    // job differs from det only in passing is_det as false to the detail screen.
                    case "job":
                    intent_type = 2;
                    is_det = false;
                    jid = Integer.valueOf(uri.getLastPathSegment());
                    break;
                    case "company":
                    intent_type = 1;
                    cid = Integer.valueOf(uri.getLastPathSegment());
                    break;
                    default:
                       intent_type = 0;
                    break;
                }

                if(intent_type!=0) {
                    Intent intent = new Intent(AdActivity.this, DetailWebActivity.class);
                    intent.putExtra("intent_type", intent_type);
                    if(intent_type==1){
                        intent.putExtra("company_id",cid);
                    }else {
                        intent.putExtra("is_det", is_det);
                        intent.putExtra("job_id",jid);
                    }
                    startActivity(intent);
                }else {
                    wvAd.loadUrl(url);
                }
                // Because this returns true in every case, the WebView never follows a clicked
                // link on its own. The default case reloads the link explicitly above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is set both here and in onReceivedTitle, so the header follows
                // whichever of the two fires.
                tvTitle.setText(view.getTitle());
            }
        });
        wvAd.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wvAd.canGoBack()) {
                    wvAd.goBack();
                }else {
                    if (is_scheme) {
                        setResult(4);
                    }
                    MyActivityManager.getInstance().popOneActivity(AdActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time this screen resumes, it stores 1 under fra_id in shared preferences.
        helper.setPreferenceInt("fra_id", 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the header back button: it steps back through the WebView
        // history first, then sets result 4 when is_scheme is true and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvAd.canGoBack()) {
            wvAd.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (is_scheme) {
            setResult(4);
        }
        MyActivityManager.getInstance().popOneActivity(this);
        // The screen is popped before super runs, and super still receives the back event.
        return super.onKeyDown(keyCode, event);
    }
}
