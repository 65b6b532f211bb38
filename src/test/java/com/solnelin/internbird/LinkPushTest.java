package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.solnelin.internbird.activity.GuideActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.activity.SchemeActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.message.FastDemandActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Guide, deep links, push and the share callback screen (JOBS.md A3-A6). */
public class LinkPushTest extends AppTest {

    @Test
    public void guideFlipsThroughThreePagesAndHandsOverToTheMainScreen() {
        GuideActivity guide = start(GuideActivity.class);
        ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.vf_guide);
        assertEquals(3, pages.getChildCount());
        // A tap on the first page must not open anything. The rightward fling from page 0 also
        // changes nothing, two leftward flings reach page 2, and one rightward fling returns to
        // page 1, so index 1 is expected with no activity started.
        tap(guide);
        fling(guide, 100, 300);
        fling(guide, 300, 100);
        fling(guide, 300, 100);
        fling(guide, 100, 300);
        assertEquals(1, pages.getDisplayedChild());
        assertNull(next());
        // Back on the last page, a tap is what hands over to the main screen and finishes the
        // guide.
        fling(guide, 300, 100);
        tap(guide);
        assertNext(MainActivity.class);
        assertTrue(guide.isFinishing());

        GuideActivity again = start(GuideActivity.class);
        // Three leftward flings on a fresh guide: two reach the last page and the third, past it,
        // also hands over.
        for (int i = 0; i < 3; i++) {
            fling(again, 300, 100);
        }
        assertNext(MainActivity.class);
    }

    @Test
    public void deepLinksOpenTheirScreensWithTheExtrasTheyRead() {
        String ad = "http://m.jobsite.example/topic/summer";
        String[][] links = { // path, screen, extra read (fra_id: the tab preference) and value; none: is_scheme true
                {"home", "activity.MainActivity", "fra_id", "1"},
                {"search", "home.SearchActivity"},
                {"sub/info", "home.SubScriptionActivity"},
                {"sub/setting", "home.SubScriptionActivity"},
                {"job/detail/12?from=mail", "home.JobDetailsActivity", "job_id", "12"},
                {"job/detail/7/", "home.JobDetailsActivity", "job_id", "7"},
                {"company/detail/3", "home.JobDetailsActivity", "company_id", "3"},
                {"company/detail/4/?from=mail", "home.JobDetailsActivity", "company_id", "4"},
                {"det/detail/101", "home.DetailWebActivity", "is_det", "true"},
                {"webDetail?url=" + Base64.encodeToString(ad.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                        "home.AdActivity", "url", ad},
                {"msg/jobCondition/list", "message.JobApplyActivity"},
                {"msg/quickRecruitInvite/list", "message.FastDemandActivity"},
                {"msg/quickRecruitVisitor", "message.VisitRecordActivity"},
                {"msg/notification/list", "message.SystemNotiActivity"},
                {"userCenter", "activity.MainActivity", "fra_id", "3"},
                {"login", "activity.LoginActivity"},
                {"register", "activity.RegisterActivity"},
                {"favorite/list", "my.CollectActivity"},
                {"myResume", "my.VitaeActivity"},
                {"feedback", "my.AdviceActivity"},
                {"msg/index", "activity.MainActivity", "fra_id", "2"},
                {"msg/detCondition/list", "message.DeliverOutActivity"},
        };
        for (String[] link : links) {
            // Two-element rows check only that is_scheme is true; longer rows name the extra and
            // its expected text.
            String key = link.length > 2 ? link[2] : "is_scheme", value = link.length > 2 ? link[3] : "true";
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("internbird://app/" + link[0]));
            // Fails if the manifest has no filter for this URI, before SchemeActivity is even
            // started directly.
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0));
            SchemeActivity scheme = start(SchemeActivity.class, view);
            Intent opened = next();
            assertEquals(link[0], "com.solnelin.internbird." + link[1], opened.getComponent().getClassName());
            // fra_id is stored as a preference rather than passed as an extra, so it is read from
            // prefs.
            Object extra = key.equals("fra_id") ? prefs.getPreferenceInt("fra_id", 0) : opened.getExtras().get(key);
            assertEquals(link[0], value, String.valueOf(extra));
            if (key.equals("job_id") || key.equals("company_id")) {
                // job detail links carry intent_type 2 and company detail links carry 1.
                assertEquals(link[0], key.equals("job_id") ? 2 : 1, opened.getIntExtra("intent_type", 0));
            }
            if (!link[1].equals("activity.MainActivity")) { // a closing target leads on to the main screen
                // Rows without an extra are answered with result code 4, the others with
                // RESULT_CANCELED. Either way the scheme screen must then start MainActivity and
                // finish.
                shadowOf(scheme).receiveResult(opened, key.equals("is_scheme") ? 4 : Activity.RESULT_CANCELED, null);
                assertNext(MainActivity.class);
                assertTrue(scheme.isFinishing());
            }
        }
    }

    @Test
    public void pushWithAUriPostsANotificationOpeningThatScreenAndACodeCountsUnread() {
        // The query string after the job id must not break the id parse. A push opens
        // DetailWebActivity with is_det false, unlike a deep link, which opens JobDetailsActivity.
        Intent job = pushed("job/detail/7?from=push", "有新的职位推荐");
        assertEquals(DetailWebActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(2, job.getIntExtra("intent_type", 0));
        assertEquals(7, job.getIntExtra("job_id", 0));
        assertFalse(job.getBooleanExtra("is_det", true));
        assertEquals(1, prefs.getPreferenceInt("fra_id", 0));

        Intent det = pushed("det/detail/101", "外部职位推荐");
        assertEquals(DetailWebActivity.class.getName(), det.getComponent().getClassName());
        assertEquals(101, det.getIntExtra("job_id", 0));
        assertTrue(det.getBooleanExtra("is_det", false));

        // The status query value becomes the int extra fast_status.
        Intent fast = pushed("msg/quickRecruitInvite/list?status=2", "邀约已接受");
        assertEquals(FastDemandActivity.class.getName(), fast.getComponent().getClassName());
        assertEquals(2, fast.getIntExtra("fast_status", 0));
        assertEquals(2, prefs.getPreferenceInt("fra_id", 0));

        // Reads the count first because prefs may already hold a value, so only the increment by
        // one is checked.
        int unread = prefs.getPreferenceInt("share_message_system", 0);
        // A payload with a code and no uri counts as unread instead of posting a screen link, and
        // its msg and time are stored alongside.
        send("{\"code\":1004,\"msg\":\"校园君有新消息\",\"time\":1700000000000}");
        assertEquals(unread + 1, prefs.getPreferenceInt("share_message_system", 0));
        assertEquals("校园君有新消息", prefs.getPreferenceString("share_message_system_content", ""));
        assertEquals(1700000000000L, prefs.getPreferenceLong("share_message_system_time", 0));
    }

    @Test
    public void weiboShareCallbackScreenOpens() {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), WBShareActivity.class);
        // Resolving the explicit intent checks that the manifest declares the callback activity.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0));
        assertNotNull(start(WBShareActivity.class, share));
    }

    // ---------------------------------------------------------------- helpers

    /** Sends a push broadcast (action 10001 with the payload bytes) through the application, as the push service does. */
    private static void send(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.solnelin.internbird.PUSH").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        // Broadcast delivery is queued on the main looper, so without idling the receiver would
        // not have run when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a push with the deep link path and message, and returns the intent its notification opens. */
    private static Intent pushed(String path, String msg) {
        send("{\"uri\":\"internbird://app/" + path + "\",\"msg\":\"" + msg + "\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification under id 0; the test expects each push to use that id, so the
        // latest push is the one seen.
        Notification n = shadowOf(nm).getNotification(0);
        // Appending "" turns the CharSequence into a String for the comparison; a missing text
        // becomes "null" and fails.
        assertEquals(msg, n.extras.getCharSequence(Notification.EXTRA_TEXT) + "");
        // getSavedIntent returns the intent the pending intent was built from, so its component
        // and extras can be checked.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void fling(GuideActivity guide, float fromX, float toX) {
        // Adds a midpoint move; a fling from 100 to 300 gives x values 100, 200, 300.
        gesture(guide, fromX, (fromX + toX) / 2, toX);
    }

    private static void tap(GuideActivity guide) {
        // Down and up at the same x with no move, which reads as a tap rather than a fling.
        gesture(guide, 150, 150);
    }

    /** A finger going down at the first x, through the others, and up at the last (10 ms apart). */
    private static void gesture(GuideActivity guide, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP and any between are MOVE; with only two
            // points there is no MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i < xs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // All events share downTime t and advance eventTime by 10 ms each, so a three-point
            // gesture spans 20 ms at a fixed y of 200.
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 200, 0));
        }
        // Lets any page change or activity start posted by the touch handling complete before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
