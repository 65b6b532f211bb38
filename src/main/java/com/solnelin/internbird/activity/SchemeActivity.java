/*
 * Routes an incoming deep-link URI to a screen chosen by the integer SchemeUtil.getScheme returns
 * for its path. Before most jumps it stores a fra_id preference of 1, 2 or 3, but the login and
 * register cases leave it unchanged. Codes 0, 1, 12 and 18 start MainActivity at once and hand
 * this activity to MyActivityManager.popOneActivity. Every other handled code starts its target
 * for a result with request code 4 and an is_scheme flag. When such a target returns,
 * onActivityResult starts MainActivity and releases this activity the same way.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.home.SearchActivity;
import com.solnelin.internbird.home.SubScriptionActivity;
import com.solnelin.internbird.message.DeliverOutActivity;
import com.solnelin.internbird.message.FastDemandActivity;
import com.solnelin.internbird.message.JobApplyActivity;
import com.solnelin.internbird.message.SystemNotiActivity;
import com.solnelin.internbird.message.VisitRecordActivity;
import com.solnelin.internbird.my.AdviceActivity;
import com.solnelin.internbird.my.CollectActivity;
import com.solnelin.internbird.my.VitaeActivity;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.SchemeUtil;

/**
 * 外部跳转
 */
public class SchemeActivity extends BaseActivity {
    /**
     * Stores the fra_id value each case picks. It is created in initBoot, so it must exist before
     * initData runs.
     */
    private PreferenceHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // A launch without data skips the switch entirely, so no screen is opened and this
        // activity stays up.
        Uri uri = getIntent().getData();

        if (uri != null) {
            Intent intent;
            // Codes outside 0 to 19 fall to default and likewise open nothing.
            switch (SchemeUtil.getScheme(uri.getPath())) {
                case 0: //首页
                    // Codes 0 and 1 behave the same way: they set fra_id to 1 and go straight to
                    // MainActivity without waiting for a result.
                    helper.setPreferenceInt("fra_id", 1);

                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    MyActivityManager.getInstance().popOneActivity(this);
                    break;
                case 1: //职位
                    helper.setPreferenceInt("fra_id", 1);

                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    MyActivityManager.getInstance().popOneActivity(this);
                    break;
                case 2: //搜索（首页）
                    helper.setPreferenceInt("fra_id", 1);

                    intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 3:
                    helper.setPreferenceInt("fra_id", 1);

                    // Codes 3 and 4 both open SubScriptionActivity with the same extras.
                    intent = new Intent(this, SubScriptionActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 4: //订阅
                    helper.setPreferenceInt("fra_id", 1);

                    intent = new Intent(this, SubScriptionActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 5: //职位详情
                    helper.setPreferenceInt("fra_id", 1);

                    // Splitting keeps the empty string before the leading slash. So
                    // /det/detail/123 gives "", "det", "detail", "123": index 1 is "det" and the
                    // last element 123 becomes job_id.
                    String[] job_strs = uri.getPath().split("/");

                    // A det link (/det/detail/ID) opens the det page, which DetailWebActivity shows.
                    intent = new Intent(this, job_strs[1].equals("det") ? DetailWebActivity.class : JobDetailsActivity.class);
                    intent.putExtra("is_det", job_strs[1].equals("det"));
                    intent.putExtra("is_scheme", true);
                    // intent_type 2 with job_id here and intent_type 1 with company_id in case 6
                    // are the two extra combinations sent to JobDetailsActivity.
                    intent.putExtra("intent_type", 2);
                    // The last path segment must parse as a decimal int, or Integer.parseInt
                    // throws NumberFormatException.
                    intent.putExtra("job_id", Integer.parseInt(job_strs[job_strs.length - 1]));
                    startActivityForResult(intent, 4);
                    break;
                case 6: //公司详情
                    helper.setPreferenceInt("fra_id", 1);

                    String[] company_strs = uri.getPath().split("/");

                    intent = new Intent(this, JobDetailsActivity.class);
                    intent.putExtra("is_scheme", true);
                    intent.putExtra("intent_type", 1);
                    // The same rule applies as in case 5: a path ending in /45 yields company_id
                    // 45 from its final segment.
                    intent.putExtra("company_id", Integer.parseInt(company_strs[company_strs.length - 1]));
                    startActivityForResult(intent, 4);
                    break;
                case 7: //广告
                    helper.setPreferenceInt("fra_id", 1);

                    // The url query parameter carries the target address in Base64. It is decoded
                    // with Base64.DEFAULT and turned into a String using the platform default
                    // charset before going to AdActivity.
                    String str_url = new String(Base64.decode(uri.getQueryParameter("url"), Base64.DEFAULT));

                    intent = new Intent(this, AdActivity.class);
                    intent.putExtra("url", str_url);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 8: //投递记录
                    // Codes 8 to 11 and 19 set fra_id to 2 before opening their page for a result.
                    helper.setPreferenceInt("fra_id", 2);

                    intent = new Intent(this, JobApplyActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 9: //闪电面试
                    helper.setPreferenceInt("fra_id", 2);

                    intent = new Intent(this, FastDemandActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 10: //面试通知
                    helper.setPreferenceInt("fra_id", 2);

                    intent = new Intent(this, VisitRecordActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 11: //系统消息
                    helper.setPreferenceInt("fra_id", 2);

                    intent = new Intent(this, SystemNotiActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 12: //我的
                    // Code 12 is the fra_id 3 counterpart of codes 0 and 18: it opens MainActivity
                    // directly.
                    helper.setPreferenceInt("fra_id", 3);

                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    MyActivityManager.getInstance().popOneActivity(this);
                    break;
                case 13: //登录
                    // Login and register do not write fra_id, so the stored value keeps whatever
                    // it held before this link.
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 14: //注册
                    intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 15: //我的收藏
                    // Codes 15 to 17 set fra_id to 3 before opening their page for a result.
                    helper.setPreferenceInt("fra_id", 3);

                    intent = new Intent(this, CollectActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 16: //我的求职信
                    helper.setPreferenceInt("fra_id", 3);

                    intent = new Intent(this, VitaeActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 17: //意见反馈
                    helper.setPreferenceInt("fra_id", 3);

                    intent = new Intent(this, AdviceActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                case 18: //消息
                    helper.setPreferenceInt("fra_id", 2);

                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    MyActivityManager.getInstance().popOneActivity(this);
                    break;
                case 19: //投递外包
                    helper.setPreferenceInt("fra_id", 2);

                    intent = new Intent(this, DeliverOutActivity.class);
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Not every target sets result 4, and this screen has nothing to show once the target closes.
        Intent intent = new Intent(this, MainActivity.class);
        // requestCode and resultCode are both ignored, so even a cancelled target, such as one
        // left with back, leads to MainActivity.
        startActivity(intent);
        MyActivityManager.getInstance().popOneActivity(this);
    }
}
