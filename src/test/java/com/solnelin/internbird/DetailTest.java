/*
 * Drives the job, det and company detail screens, the web detail screen and the report screen
 * against the in-process server set up by AppTest. Most tests make a fresh account with newUser
 * and signIn and seed favourites or a resume through api, so the screen's first status query finds
 * known state. They then click views, wait for the resulting toast with clickText, and check
 * titles, visibilities, result codes and started intents. In-page links reach each screen's
 * WebViewClient through link, which also writes the WebView history by hand so that Back has
 * entries to walk. Server answers are handled on the main looper, so a check that follows a click
 * waits for its answer instead of reading at once.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.home.AccuseActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.home.JobDetailOutActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.message.AllFragment;
import com.solnelin.internbird.message.JobApplyActivity;
import com.solnelin.internbird.widget.DialogDeliver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


/** The job, det and company detail screens and the report screen (JOBS.md D1-D4). */
public class DetailTest extends AppTest {
    /**
     * Base that link builds in-page URLs from; the copied share link for job 5 is expected to
     * start with it too.
     */
    private static final String WEB = "http://m.jobsite.example/";

    /** A fresh signed-in user; with a resume when it is to deliver. */
    private void freshUser(boolean resume) {
        // newUser picks a random number, so this user's favourites and deliveries start empty
        // whatever earlier tests left on the shared server.
        String phone = newUser("pass123");
        signIn(phone, "pass123");
        // The resume is added after signIn because api sends the uid and auth_token that signIn
        // has just stored; delivering tests pass true.
        if (resume) {
            assertEquals(10000, api("/v1/private/resume/add", JSON.parseObject("{\"name\":\"测试\"}")).getIntValue("status"));
        }
    }

    /**
     * Seeds a favourite for the signed-in user so the screen's first status answer reads it as
     * collected; the types used here are job, company and det.
     */
    private void favourite(String type, int id) {
        assertEquals(10000, api("/v1/favorite/add", JSON.parseObject("{\"type\":\"" + type + "\",\"id\":" + id + "}")).getIntValue("status"));
    }

    /**
     * Start intent for a detail screen; throughout this file, type 2 goes with the job_id key and
     * type 1 with company_id.
     */
    private static Intent detail(Class<?> cls, int type, String key, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("intent_type", type).putExtra(key, id);
    }

    /**
     * An in-page link as the WebView hands it to the screen's client; pages are not rendered here, so the history a
     * WebView keeps of the pages it loaded is written by hand.
     */
    private static void link(Activity a, int webView, String path) {
        WebView wv = (WebView) a.findViewById(webView);
        ShadowWebView s = shadowOf(wv);
        // An empty history means no link has been followed yet, so the page loaded at start is
        // entered first; otherwise Back would find no earlier page to return to.
        if (wv.copyBackForwardList().getSize() == 0) {
            s.pushEntryToHistory(s.getLastLoadedUrl());
        }
        // The client must return true, meaning the screen takes the link over itself rather than
        // leaving it to the WebView.
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(wv, WEB + path + "?from=app"));
        // Entered after the client has seen the link, so history grows by one page per followed
        // link.
        s.pushEntryToHistory(WEB + path + "?from=app");
    }

    private static void clickText(Activity a, int id, String toast) {
        // Cleared first, so a toast with the same text left by an earlier click cannot end the
        // wait at once.
        ShadowToast.reset();
        click(a, id);
        waitForToast(toast);
    }

    private static void pickInPopup(int id, int position) {
        // Takes the most recently shown popup, so call this right after the click that opens it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AbsListView list = (AbsListView) pop.getContentView().findViewById(id);
        // The clicked view is null, so the list's item listener can only go by the position.
        list.performItemClick(null, position, 0);
        assertFalse(pop.isShowing());
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    // ------------------------------------------------------------------ D1 JobDetailsActivity

    @Test
    public void jobPageGatesGuestThenCollectsAndDeliversIntoApplications() {
        // As a guest, a tap on deliver must open the login screen rather than reach the server.
        prefs.setPreferenceBoolean("is_login", false);
        JobDetailsActivity a = start(JobDetailsActivity.class, detail(JobDetailsActivity.class, 2, "job_id", 2));
        assertEquals("职位详情", text(a, R.id.tv_cTitle));
        click(a, R.id.ll_jbDeliver);
        assertNext(LoginActivity.class);

        // Signed in only after the screen was started, so the screen keeps its guest state until
        // the login broadcast below.
        freshUser(true);
        favourite("job", 2);
        // Started before the delivery; the end of the test waits for this open screen's list to
        // show it.
        JobApplyActivity apply = start(JobApplyActivity.class);
        // Sent as the login screen would after success; the detail screen queries job 2 again and
        // now finds it favourited.
        a.sendBroadcast(new Intent("com.tutou.internbird.activity.LOGIN_ACTION"));
        waitFor("job status", () -> text(a, R.id.tv_jbCollect).equals("已收藏"));
        assertEquals("一键投递", text(a, R.id.tv_jbDeliver));

        // Each tap on collect toggles the state, and the toast tells which way it went.
        clickText(a, R.id.ll_jbCollect, "取消收藏");
        assertEquals("收藏职位", text(a, R.id.tv_jbCollect));
        clickText(a, R.id.ll_jbCollect, "收藏成功");
        assertEquals("已收藏", text(a, R.id.tv_jbCollect));

        clickText(a, R.id.ll_jbDeliver, "简历投递成功");
        assertEquals("已投递", text(a, R.id.tv_jbDeliver));
        // A second delivery is refused with its own toast, and the button keeps its delivered
        // text.
        clickText(a, R.id.ll_jbDeliver, "已投递，不可重复投递");

        View all = null;
        // Keeps the last AllFragment found, since the activity may hold fragments of other tabs
        // too.
        for (Fragment f : ((FragmentActivity) apply).getSupportFragmentManager().getFragments()) {
            all = f instanceof AllFragment ? f.getView() : all;
        }
        ListView list = ((PullToRefreshListView) all.findViewById(R.id.plv_mcMessage)).getRefreshableView();
        // Headers plus footers plus one means a single data row: the one delivery this fresh user
        // has made.
        waitFor("the delivery in the applications list", () -> list.getAdapter() != null
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
        // The first data row sits right after the header rows.
        assertEquals("Android开发实习生", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_mcName));
    }

    @Test
    public void deliverDialogReportsConfirmOnlyAndCloses() {
        // An array, so the lambda can count into it.
        int[] delivered = {0};
        // A new dialog for each button: Cancel must not call the deliver callback, Confirm must,
        // and both must close the dialog.
        for (int button : new int[]{R.id.btn_dCancel, R.id.btn_dConfirm}) {
            DialogDeliver dialog = new DialogDeliver(start(FragmentActivity.class));
            dialog.show();
            dialog.setDeliver(() -> delivered[0]++);
            assertTrue(dialog.findViewById(button).performClick());
            assertFalse(dialog.isShowing());
        }
        // One call in total shows that only Confirm reported.
        assertEquals(1, delivered[0]);
    }

    @Test
    public void companyPageTellsJobLinksFromCompanyLinksAndWalksBack() {
        freshUser(false);
        favourite("job", 3);
        favourite("company", 1);
        // Type 1 with company_id opens the company form of the screen, which hides the job detail
        // block.
        JobDetailsActivity a = start(JobDetailsActivity.class, detail(JobDetailsActivity.class, 1, "company_id", 2));
        assertEquals("公司详情", text(a, R.id.tv_cTitle));
        assertEquals(View.GONE, visibility(a, R.id.ll_jbJobDetail));
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // Waits until the topmost view of the content frame is hidden, which happens once company
        // 2's status has been handled.
        waitFor("company 2 status", () -> content.getChildAt(content.getChildCount() - 1).getVisibility() == View.GONE);
        clickText(a, R.id.ll_jbCollect, "收藏成功");
        assertEquals("已收藏", text(a, R.id.tv_jbCollect));

        // A job link turns the same screen into its job form: job title, deliver shown, and a
        // status query for job 3, seeded as a favourite.
        link(a, R.id.wv_job_detail, "job/detail/3");
        assertEquals("职位详情", text(a, R.id.tv_cTitle));
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_jbDeliver));
        waitFor("job 3 status", () -> text(a, R.id.tv_jbCollect).equals("已收藏"));

        // A company link inside that page switches back to the company form and queries company 1.
        link(a, R.id.wv_job_detail, "company/detail/1");
        assertEquals("公司详情", text(a, R.id.tv_cTitle));
        assertEquals(View.GONE, visibility(a, R.id.ll_jbDeliver));
        waitFor("company 1 status", () -> text(a, R.id.tv_jbCollect).equals("已收藏"));

        // Back returns true, so the screen stays open and returns to the job page recorded by
        // link, querying job 3 again.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("职位详情", text(a, R.id.tv_cTitle));
        waitFor("job 3 status again", () -> text(a, R.id.tv_jbCollect).equals("已收藏"));
    }

    // ------------------------------------------------------------------ D2 DetailWebActivity

    @Test
    public void webJobDeliversCollectsWithResult31AndShares() {
        freshUser(true);
        favourite("job", 5);
        // is_det false makes this a plain job, for which the report icon stays hidden.
        Intent in = detail(DetailWebActivity.class, 2, "job_id", 5).putExtra("is_det", false);
        DetailWebActivity a = start(DetailWebActivity.class, in);
        waitFor("job status", () -> text(a, R.id.tv_collect).equals("已收藏"));
        assertEquals(View.GONE, visibility(a, R.id.iv_accuse));

        clickText(a, R.id.ll_collect, "取消收藏");
        // Result code 31 tells the caller a job left the favourites: is_job_cancel true and jid 5.
        assertEquals(31, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("is_job_cancel", false));
        assertEquals(5, shadowOf(a).getResultIntent().getIntExtra("jid", 0));
        clickText(a, R.id.ll_collect, "收藏成功");
        // The default true makes this fail when the extra is missing, so it proves the extra is
        // present and false after collecting again.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("is_job_cancel", true));

        clickText(a, R.id.ll_deliver, "简历投递成功");
        clickText(a, R.id.ll_deliver, "已投递，不可重复投递");

        click(a, R.id.iv_share);
        // Cleared between opening the popup and picking, so only the share toast can end the wait.
        ShadowToast.reset();
        pickInPopup(R.id.gv_share, 0);
        waitForToast("WEIXIN 分享成功啦");
        click(a, R.id.iv_share);
        // Position 4 of the share grid copies the link instead of sharing.
        pickInPopup(R.id.gv_share, 4);
        waitForToast("复制成功");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the site page for job 5, built from the id in the intent.
        assertEquals(WEB + "job/detail/5", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webDetReportsAndItsLinksKeepDetCompanyAndJobApart() {
        freshUser(true);
        favourite("company", 3);
        // is_det true with id 103 makes the report icon visible and ties it to that id.
        Intent in = detail(DetailWebActivity.class, 2, "job_id", 103).putExtra("is_det", true);
        DetailWebActivity a = start(DetailWebActivity.class, in);
        clickText(a, R.id.ll_deliver, "简历投递成功");
        click(a, R.id.iv_accuse);
        assertEquals(103, next().getIntExtra("job_id", 0));

        // A company link inside a det page must be handled as a company: status query, collect and
        // result 32.
        link(a, R.id.wv_detail_web, "company/detail/3");
        waitFor("company status", () -> text(a, R.id.tv_collect).equals("已收藏"));
        clickText(a, R.id.ll_collect, "取消收藏");
        // Result code 32 with company_id 3 tells the caller a company left the favourites.
        assertEquals(32, shadowOf(a).getResultCode());
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("company_id", 0));
        clickText(a, R.id.ll_collect, "收藏成功");
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("is_company_cancel", true));

        // A second screen from the same intent, so its history starts at det 103.
        DetailWebActivity b = start(DetailWebActivity.class, in);
        link(b, R.id.wv_detail_web, "det/detail/104");
        link(b, R.id.wv_detail_web, "job/detail/6");
        // On job 6, reached from det 104, the report icon is hidden again.
        assertEquals(View.GONE, visibility(b, R.id.iv_accuse));
        click(b, R.id.iv_back);
        // Back to det 104 shows the icon, and the report it opens carries 104, not the 103 of the
        // intent, so the id is read again from the page.
        assertEquals(View.VISIBLE, visibility(b, R.id.iv_accuse));
        click(b, R.id.iv_accuse);
        assertEquals(104, next().getIntExtra("job_id", 0));
    }

    @Test
    public void webCompanyHidesDeliverAndGatesGuest() {
        // Guest on a company page: deliver and report hidden, and collect leads to login.
        prefs.setPreferenceBoolean("is_login", false);
        DetailWebActivity a = start(DetailWebActivity.class, detail(DetailWebActivity.class, 1, "company_id", 1));
        assertEquals("公司详情", text(a, R.id.tv_title));
        assertEquals(View.GONE, visibility(a, R.id.ll_deliver));
        assertEquals(View.GONE, visibility(a, R.id.iv_accuse));
        click(a, R.id.ll_collect);
        assertNext(LoginActivity.class);
    }

    @Test
    public void webBackToAnEarlierCompanyRereadsItsId() {
        freshUser(false);
        favourite("company", 3);
        settle(); // answers still on their way to an earlier test land first
        // Taken after settle, so the counts below only measure this screen's answers.
        int answers = ShadowLog.getLogsForTag("company_status:success").size();
        DetailWebActivity a = start(DetailWebActivity.class, detail(DetailWebActivity.class, 1, "company_id", 1));
        // One status answer for company 1.
        waitFor("company 1 status", () -> ShadowLog.getLogsForTag("company_status:success").size() == answers + 1);
        link(a, R.id.wv_detail_web, "company/detail/3");
        waitFor("company 3 status", () -> text(a, R.id.tv_collect).equals("已收藏"));
        click(a, R.id.iv_back);
        // Three in all: company 1, company 3, then company 1 again after Back.
        waitFor("company 1 status again", () -> ShadowLog.getLogsForTag("company_status:success").size() == answers + 3);
        // Company 1 was never favourited, so this text proves Back reread id 1 rather than keeping
        // 3.
        assertEquals("收藏公司", text(a, R.id.tv_collect));
    }

    /** Both detail screens: links and history entries without a query or an id, and keys other than Back. */
    @Test
    public void detailPagesTakeOddLinksAndCloseOnlyOnBack() {
        freshUser(false);
        // The same intent serves both screens; setClass changes only its target.
        Intent job5 = detail(DetailWebActivity.class, 2, "job_id", 5);
        walk(start(DetailWebActivity.class, job5), R.id.wv_detail_web, R.id.tv_title);
        walk(start(JobDetailsActivity.class, job5.setClass(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)),
                R.id.wv_job_detail, R.id.tv_cTitle);
    }

    private static void walk(Activity a, int webView, int title) {
        // Both screens keep their pages in a WebView, so one walk checks each.
        WebView wv = (WebView) a.findViewById(webView);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The first page goes into the history before any link.
        shadowOf(wv).pushEntryToHistory(shadowOf(wv).getLastLoadedUrl());
        // A bare base URL, a tel: link, a list page with a query, and a job and a company link
        // without one; each must be claimed.
        for (String url : new String[] {WEB, "tel:10086", WEB + "job/list?from=app", WEB + "job/detail/6", WEB + "company/detail/3"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(wv, url));
            shadowOf(wv).pushEntryToHistory(url);
        }
        // The last link, company 3, leaves the page in its company form.
        assertEquals("公司详情", text(a, title));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Six entries: the first page and the five links; Back from company 3 lands on job 6.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("职位详情", text(a, title));
        // Three more Backs reach the job list page, then tel:, then the bare base, all handled
        // without closing.
        for (int i = 0; i < 3; i++) {
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        }
        // A key other than Back neither walks history nor closes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Back from the bare base reaches the first page, which has the job title because the
        // intent was type 2.
        assertEquals("职位详情", text(a, title));
        // With no earlier page left, Back closes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginOnAnInPageCompanyBringsBackTheJobsDeliverButton() {
        prefs.setPreferenceBoolean("is_login", false);
        DetailWebActivity a = start(DetailWebActivity.class, detail(DetailWebActivity.class, 2, "job_id", 5));
        JobDetailsActivity j = start(JobDetailsActivity.class, detail(JobDetailsActivity.class, 2, "job_id", 5));
        // The same company link on both screens hides their deliver buttons.
        link(a, R.id.wv_detail_web, "company/detail/3");
        link(j, R.id.wv_job_detail, "company/detail/3");
        assertEquals(View.GONE, visibility(a, R.id.ll_deliver));
        assertEquals(View.GONE, visibility(j, R.id.ll_jbDeliver));
        freshUser(false);
        // One broadcast reaches both open screens.
        a.sendBroadcast(new Intent("com.tutou.internbird.activity.LOGIN_ACTION"));
        // Both go back to the job of their intent, so deliver shows again.
        waitFor("both pages reloaded", () -> text(a, R.id.tv_title).equals("职位详情") && text(j, R.id.tv_cTitle).equals("职位详情"));
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_deliver));
        assertEquals(View.VISIBLE, visibility(j, R.id.ll_jbDeliver));
    }

    // ------------------------------------------------------------------ D3 JobDetailOutActivity

    @Test
    public void outDetCollectsWithResult33DeliversOnceSharesAndReports() {
        freshUser(true);
        favourite("det", 101);
        // No intent_type here; job_id 101 alone names the det.
        JobDetailOutActivity a = start(JobDetailOutActivity.class, new Intent().putExtra("job_id", 101));
        waitFor("det status", () -> text(a, R.id.tv_collect).equals("已收藏"));

        clickText(a, R.id.ll_collect, "取消收藏");
        // Result code 33 with jid 101 tells the caller the det left the favourites.
        assertEquals(33, shadowOf(a).getResultCode());
        assertEquals(101, shadowOf(a).getResultIntent().getIntExtra("jid", 0));
        clickText(a, R.id.ll_collect, "收藏成功");
        // Default true, so this proves is_cancel is present and false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("is_cancel", true));

        // This screen's success toast differs from the other detail screens.
        clickText(a, R.id.ll_deliver, "投递成功");
        assertEquals("已投递", text(a, R.id.tv_deliver));
        clickText(a, R.id.ll_deliver, "已投递，不可重复投递");

        click(a, R.id.ll_share);
        // Position 3 of the share grid.
        pickInPopup(R.id.gv_share, 3);
        waitForToast("QQ 分享成功啦");
        click(a, R.id.ll_accuse);
        Intent accuse = next();
        assertEquals(AccuseActivity.class.getName(), accuse.getComponent().getClassName());
        // The report screen gets the det's own id.
        assertEquals(101, accuse.getIntExtra("job_id", 0));
    }

    // ------------------------------------------------------------------ D4 AccuseActivity

    @Test
    public void reportNeedsDescriptionAndReasonThenReachesServer() {
        AccuseActivity a = start(AccuseActivity.class, new Intent().putExtra("job_id", 103));
        assertEquals("举报", text(a, R.id.tv_cTitle));
        // An empty description is refused first.
        clickText(a, R.id.btn_sure, "请详述举报原因");
        // Spaces alone are refused as well, so the description is trimmed before the check.
        type(a, R.id.et_describe, "   ");
        clickText(a, R.id.btn_sure, "请详述举报原因");
        type(a, R.id.et_describe, "薪资与面试所说不符");
        // With a description, a missing reason is refused next.
        clickText(a, R.id.btn_sure, "请选择举报原因");

        click(a, R.id.tv_reason);
        // Position 1 of the reason list is the second reason, shown afterwards in the reason
        // field.
        pickInPopup(R.id.lv_pbBottom, 1);
        assertEquals("职位信息与实际不符", text(a, R.id.tv_reason));
        clickText(a, R.id.btn_sure, "举报成功");
        // A successful report closes the screen.
        assertTrue(a.isFinishing());
    }
}
