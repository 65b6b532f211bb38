/*
 * Drives the message screens in Robolectric against the running API server: application tabs,
 * invites, system notifications, visits, external deliveries and the delivery detail. Each test
 * signs in, starts a screen, waits for its list to fill, then checks row text, paging and the
 * intent a tapped row starts. The helpers at the end read a list's data rows as text, with each
 * visible TextView's text followed by "|", so that checks compare plain strings. tapRow finds a
 * row by one whole cell of that text. restTwiceAt calls the scroll listener's idle callback twice
 * to show that a page is still requested only once.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.message.AllFragment;
import com.solnelin.internbird.message.DeliverDetailActivity;
import com.solnelin.internbird.message.DeliverOutActivity;
import com.solnelin.internbird.message.DeliveryRecordActivity;
import com.solnelin.internbird.message.FastDemandActivity;
import com.solnelin.internbird.message.JobApplyActivity;
import com.solnelin.internbird.message.SystemNotiActivity;
import com.solnelin.internbird.message.VisitRecordActivity;
import com.solnelin.internbird.my.MessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The messages jobs (JOBS.md E1-E6) through their screens against the in-process API server. */
public class MessageTest extends AppTest {

    @Test
    public void applicationTabsGateOnLoginThenListEachStatusAndOpenTheJob() {
        // Logged out first, so page 0 shows the no-login panel. The job_status extra 3 selects
        // pager item 2.
        prefs.setPreferenceBoolean("is_login", false);
        JobApplyActivity apply = start(JobApplyActivity.class, new Intent().putExtra("job_status", 3));
        assertEquals(2, ((ViewPager) apply.findViewById(R.id.vp_mViewPaper)).getCurrentItem());
        View all = page(apply, R.id.vp_mViewPaper, 0);
        assertEquals(View.VISIBLE, all.findViewById(R.id.ll_nologin).getVisibility());
        assertTrue(all.findViewById(R.id.tv_nlGoLogin).performClick());
        assertNext(LoginActivity.class);

        signIn(PHONE, PASSWORD);
        // The already open screen is expected to pick up the new session from this broadcast. The
        // loop below then waits for rows on every tab.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tutou.internbird.activity.LOGIN_ACTION"));
        // Indexed like the pager pages. Page 0 lists every status, so its rows are only required
        // to hold the opening bracket, while each other page must show its own status label.
        String[] label = {"【", "【待沟通】", "【通知面试】", "【不合适】"};
        for (int i = 0; i < 4; i++) {
            ListView lv = ptrList(page(apply, R.id.vp_mViewPaper, i));
            // Waiting for at least one row before checking keeps an empty tab from passing the
            // loop with nothing checked.
            waitFor("tab " + i, () -> !rows(lv).isEmpty());
            for (String row : rows(lv)) {
                assertTrue(row, row.contains(label[i]));
            }
        }
        ListView inform = ptrList(page(apply, R.id.vp_mViewPaper, 2));
        Intent job = tapRow(inform, "新媒体运营实习生", JobDetailsActivity.class);
        assertEquals(2, job.getIntExtra("intent_type", 0));
        assertEquals(7, job.getIntExtra("job_id", 0));
    }

    @Test
    public void applicationsPageAndReloadAfterADeliveryInMessageActivityAndTheMessageTab() throws Exception {
        // A fresh user, so the lists hold only the deliveries made here.
        signIn(newUser(PASSWORD), PASSWORD);
        assertEquals(10000, api("/v1/private/resume/add", new JSONObject(Map.of("name", "测试"))).getIntValue("status"));
        for (int jid = 1; jid <= 10; jid++) {
            assertEquals(10000, api("/v1/private/resume/delivery", new JSONObject(Map.of("job_id", jid))).getIntValue("status"));
        }
        ListView inActivity = ptrList(page(start(MessageActivity.class), R.id.vp_mViewPaper, 0));
        waitFor("page 1", () -> rows(inActivity).size() == 10);
        // Job 11 is delivered from its detail screen, and the MessageActivity list that is already
        // open must then show it on top.
        click(start(JobDetailsActivity.class, new Intent().putExtra("intent_type", 2).putExtra("job_id", 11)),
                R.id.ll_jbDeliver);
        waitForToast("简历投递成功");
        waitFor("the delivery on top", () -> rows(inActivity).get(0).startsWith("Go开发实习生|"));

        prefs.setPreferenceInt("fra_id", 2);
        Fragment all = tab(start(MainActivity.class), R.id.vp_mViewPaper, 0);
        PullToRefreshListView inTab = (PullToRefreshListView) all.getView().findViewById(R.id.plv_mcMessage);
        waitFor("page 1", () -> rows(inTab.getRefreshableView()).size() == 10);
        assertEquals(Mode.BOTH, inTab.getMode());
        // A pull-up the server turns down (the tab's session ended meanwhile) gives its page back: once
        // the session is back, the next pull-up asks for page 2 again.
        field(AllFragment.class, "auth_token").set(all, "expired");
        // The private token is swapped by reflection. Here the test waits only for the refresh to
        // stop, not for any rows.
        pullUp(inTab);
        waitFor("a failed page 2", () -> !inTab.isRefreshing());
        // The real token comes from the saved preference, so the next pull-up is accepted.
        field(AllFragment.class, "auth_token").set(all, prefs.getPreferenceString("auth_token", ""));
        pullUp(inTab);
        waitFor("page 2", () -> rows(inTab.getRefreshableView()).size() == 11);
        assertTrue(rows(inTab.getRefreshableView()).get(10).startsWith("Java开发实习生|"));
        assertEquals(Mode.PULL_FROM_START, inTab.getMode());
    }

    @Test
    public void invitesOpenOnTheirTabAndMoveWhenAcceptedOrRefused() throws Exception {
        signIn(PHONE, PASSWORD);
        // As with JobApplyActivity, the fast_status extra 3 opens pager item 2.
        FastDemandActivity fast = start(FastDemandActivity.class, new Intent().putExtra("fast_status", 3));
        assertEquals(2, ((ViewPager) fast.findViewById(R.id.vp_fdViewPaper)).getCurrentItem());
        ListView[] tabs = new ListView[4];
        for (int t = 0; t < 4; t++) {
            // All four tab lists are taken up front, so later waits read the same list objects the
            // pager keeps.
            tabs[t] = (ListView) page(fast, R.id.vp_fdViewPaper, t).findViewById(R.id.lv_fcFast);
        }
        ListView waiting = tabs[0];
        // A second FastDemandActivity with no extra. Its first tab is refreshed at the end to
        // check that no answered invites remain in it.
        ListView elsewhere = (ListView) page(start(FastDemandActivity.class), R.id.vp_fdViewPaper, 0)
                .findViewById(R.id.lv_fcFast);
        // The tabs load separately, so all the conditions are waited on together. The refused tab
        // (index 2) must hold a full first page of 10.
        waitFor("waiting, refused and expired invites", () -> rows(waiting).size() >= 2
                && rows(elsewhere).size() >= 2 && rows(tabs[2]).size() == 10 && !rows(tabs[3]).isEmpty());
        assertTrue(rows(tabs[3]).toString().contains("用户运营实习生"));
        // Coming to rest at the end twice before the answer still loads page 2 once.
        restTwiceAt(tabs[2], 9);
        waitFor("refused page 2", () -> rows(tabs[2]).size() > 10);
        // Letting pending work finish before the exact count means a second load of page 2 would
        // show up as more than 11 rows.
        settle();
        assertEquals(11, rows(tabs[2]).size());

        // The first cell of the top waiting row names the invite that is then accepted.
        String accepted = name(rows(waiting).get(0));
        answer(waiting, R.id.tv_fcAccept);
        waitFor("accepted tab", () -> rows(tabs[1]).toString().contains(accepted));
        assertFalse(rows(waiting).toString().contains(accepted));
        String refused = null;
        // The top row is refused each time, and the loop waits for the count to drop by one before
        // the next tap. Row 0 is therefore always a fresh invite: with 3 left, the wait is for 2.
        for (int n = rows(waiting).size(); n > 0; n--) {
            refused = name(rows(waiting).get(0));
            answer(waiting, R.id.tv_fcRefuse);
            int left = n - 1;
            waitFor("refused, " + left + " left", () -> rows(waiting).size() == left);
        }
        assertEquals(View.VISIBLE, page(fast, R.id.vp_fdViewPaper, 0).findViewById(R.id.ll_nodata).getVisibility());
        // Copied into a final local so the lambda below can read it.
        String last = refused;
        waitFor("refused tab", () -> rows(tabs[2]).toString().contains(last));
        assertEquals(1, tabs[2].getFooterViewsCount());
        assertTrue(tapRow(tabs[1], accepted, DetailWebActivity.class).getIntExtra("job_id", 0) > 0);
        // The same list on another screen, pulled down now that nothing waits, keeps no old rows.
        refresh(elsewhere.getParent());
        waitFor("no invites left elsewhere", () -> rows(elsewhere).isEmpty());
    }

    @Test
    public void notificationsNewestAtTheBottomOlderLoadedAtTheTopTapOpensJobOrCompany() {
        signIn(PHONE, PASSWORD);
        ListView lv = (ListView) start(SystemNotiActivity.class).findViewById(R.id.plv_snNoti);
        waitFor("page 1", () -> rows(lv).size() == 10);
        // Newest at the bottom: the last of the 10 rows is the latest notification.
        assertTrue(rows(lv).get(9).contains("外部职位推荐"));
        // One header row is shown while older pages remain. Resting at row 0 loads the older page.
        assertEquals(1, lv.getHeaderViewsCount());
        restTwiceAt(lv, 0);
        waitFor("page 2", () -> rows(lv).size() >= 12);
        settle();
        assertEquals(12, rows(lv).size());
        assertTrue(rows(lv).get(0).contains("请勿向他人透露验证码"));
        assertEquals(0, lv.getHeaderViewsCount());

        // Matching whole cells keeps this from hitting the "外部职位推荐" row, whose first cell only
        // ends with the same text.
        Intent job = tapRow(lv, "职位推荐", DetailWebActivity.class);
        assertEquals(3, job.getIntExtra("job_id", 0));
        assertFalse(job.getBooleanExtra("is_det", true));
        Intent det = tapRow(lv, "外部职位推荐", DetailWebActivity.class);
        assertEquals(101, det.getIntExtra("job_id", 0));
        assertTrue(det.getBooleanExtra("is_det", false));
        Intent company = tapRow(lv, "企业推荐", DetailWebActivity.class);
        assertEquals(1, company.getIntExtra("intent_type", 0));
        assertEquals(2, company.getIntExtra("company_id", 0));
    }

    @Test
    public void visitsShowStatsAndOpenTheCompany() {
        signIn(PHONE, PASSWORD);
        VisitRecordActivity visits = start(VisitRecordActivity.class);
        // The count text is filled by the same load as the list, so the rows are read only after
        // it appears.
        waitFor("stats", () -> text(visits, R.id.tv_vrAllCount).equals("5次"));
        ListView lv = (ListView) visits.findViewById(R.id.lv_vrRecord);
        assertEquals(4, rows(lv).size());
        // Row cells in layout order, each followed by "|".
        assertTrue(rows(lv).get(0).startsWith("星河科技|浏览|2|次|"));
        Intent company = tapRow(lv, "云帆数据", DetailWebActivity.class);
        assertEquals(1, company.getIntExtra("intent_type", 0));
        assertEquals(2, company.getIntExtra("company_id", 0));
    }

    @Test
    public void externalDeliveriesListAndOpenTheDetPage() {
        signIn(PHONE, PASSWORD);
        ListView lv = (ListView) start(DeliverOutActivity.class).findViewById(R.id.lv_deliver_out);
        waitFor("page 1", () -> rows(lv).size() == 10);
        // Row 9 is the end of the first page of 10.
        restTwiceAt(lv, 9);
        waitFor("page 2", () -> rows(lv).size() > 10);
        settle();
        assertEquals(11, rows(lv).size());
        Intent det = tapRow(lv, "数据分析实习生", DetailWebActivity.class);
        assertEquals(101, det.getIntExtra("job_id", 0));
        assertTrue(det.getBooleanExtra("is_det", false));
    }

    @Test
    public void deliveryDetailShowsTheTimelineAndKeepsEachStatusLabel() {
        signIn(PHONE, PASSWORD);
        // Job 7 with status 3, which shows the invite text and the three-step timeline.
        DeliverDetailActivity interview = detail(7, 3);
        waitFor("timeline", () -> rows(timeline(interview)).size() == 3);
        assertEquals("【邀请面试】", text(interview, R.id.tv_ddStatus));
        assertEquals(View.VISIBLE, interview.findViewById(R.id.tv_ddRequest).getVisibility());
        assertTrue(text(interview, R.id.tv_ddRequest).contains("面试地点：杭州市西湖区文三路90号"));
        assertTrue(rows(timeline(interview)).get(2).contains("HR已收到您的简历"));
        click(interview, R.id.ll_ddJob);
        assertEquals(7, next().getIntExtra("job_id", 0));

        DeliverDetailActivity improper = detail(10, 4);
        waitFor("timeline", () -> rows(timeline(improper)).size() == 2);
        assertEquals("【不合适】", text(improper, R.id.tv_ddStatus));
        assertEquals("岗位已招满", text(improper, R.id.tv_ddAdditionContent));

        // The record screen's title bar back link finishes the screen.
        DeliveryRecordActivity record = start(DeliveryRecordActivity.class);
        assertEquals("投递记录", text(record, R.id.tv_cTitle));
        click(record, R.id.ll_cBack);
        assertTrue(record.isFinishing());
    }

    private static DeliverDetailActivity detail(int jid, int status) {
        Job job = new Job();
        job.setJid(jid);
        job.setStatus(status);
        // The Job object travels as the "job" extra, as the detail screen reads it.
        return start(DeliverDetailActivity.class, new Intent().putExtra("job", job));
    }

    private static ListView timeline(Activity a) {
        return (ListView) a.findViewById(R.id.wslv_ddDeliver);
    }

    /** Taps the accept or refuse link of the first waiting invite. */
    private static void answer(ListView lv, int link) {
        // getView with a null convert view builds a fresh row whose click listeners are the
        // adapter's. performClick returns true only when a listener is set.
        assertTrue(lv.getAdapter().getView(0, null, lv).findViewById(link).performClick());
    }

    private static String name(String row) {
        // Text before the first "|", which is the first visible cell. A row with no "|" makes
        // substring throw.
        return row.substring(0, row.indexOf('|'));
    }

    /** Taps the first row showing the text and returns the intent it starts, checking the screen. */
    private static Intent tapRow(ListView lv, String text, Class<?> screen) {
        List<String> rows = rows(lv);
        int i = 0;
        // Prefixing "|" lets the first cell match as well. For example, "|职位推荐|…" contains
        // "|职位推荐|", but "|外部职位推荐|…" does not.
        while (i < rows.size() && !("|" + rows.get(i)).contains("|" + text + "|")) {
            i++;
        }
        assertTrue("no row " + text + " in " + rows, i < rows.size());
        // Item positions count header rows, so the header count is added to the data index.
        lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
        Intent opened = next();
        // The started intent must name the expected screen class.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** Page i of the activity's pager. */
    private static Fragment tab(Activity a, int pager, int i) {
        // The pager's adapter gives the fragment for position i. The tests read its view, so that
        // fragment must already be attached.
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(pager)).getAdapter()).getItem(i);
    }

    /** The view of page i of the activity's pager. */
    private static View page(Activity a, int pager, int i) {
        return tab(a, pager, i).getView();
    }

    /** Scrolls to the row, where the list comes to rest twice before any answer is handled. */
    private static void restTwiceAt(ListView lv, int row) {
        lv.setSelection(row);
        // Runs the main looper for 100 ms, so the selection is laid out before the listener is
        // called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 2; i++) {
            // Called twice in a row with no looper run between them, so both idle events land
            // before any response is handled.
            shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        // Needed because the field is private.
        f.setAccessible(true);
        return f;
    }

    private static ListView ptrList(View page) {
        // The list inside the pull-to-refresh wrapper, where the adapter and rows live.
        return ((PullToRefreshListView) page.findViewById(R.id.plv_mcMessage)).getRefreshableView();
    }

    /** The texts of each data row as the list itself counts them (header and footer rows left out). */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // getCount includes headers and footers. With 1 header, 10 data rows and 1 footer, end is
        // 11 and i runs from 1 to 10, giving 10 rows. No adapter gives an empty list.
        int end = lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
        for (int i = lv.getHeaderViewsCount(); i < end; i++) {
            out.add(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    private static String texts(View v) {
        // Recursive: a TextView adds its text and "|", and a ViewGroup adds its children in order.
        // Children marked GONE are skipped, while INVISIBLE ones still count.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getVisibility() != View.GONE) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
