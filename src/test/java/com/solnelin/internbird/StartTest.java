/*
 * Drives the app's screens under Robolectric and checks the intents they start, the toasts they
 * show and whether they finish. The first test resolves the launch intent through the package
 * manager, lets the opening countdown run out on the main looper's clock, then builds the main
 * screen from the handed-over intent and waits for home rows. The other tests cover the ad click
 * and its returned result, and key handling. show and texts print each screen's visible text by
 * walking the view tree depth first.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.activity.OpenScreenActivity;
import com.solnelin.internbird.home.AdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a phone does it: the manifest's launcher activity from the launcher intent, its countdown handing
 * over to the main screen, and the home tab's job list from the server. Prints what each screen shows; the README's
 * start command runs this class.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesHomeJobList() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by the name in the intent's component, so the test follows
        // whatever the manifest declares; asSubclass throws if that class is not an Activity.
        Activity open = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(open);
        assertEquals("跳过\n3s", text(open, R.id.tv_ignore));
        // Advancing the idle main looper by 3 s runs the posted countdown steps without real
        // waiting, so the opening screen has to finish on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(open.isFinishing());

        Intent toMain = next();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.plv_hJob)).getRefreshableView();
        // The adapter must hold more items than the pull-to-refresh header and footer views
        // together, so at least one real job row has to have arrived.
        waitFor("the home job list", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        show(main);
        // The loop starts after the headers and stops at adapter index 4, not after 4 rows: with
        // one header it prints indexes 1, 2 and 3. A null convertView makes the adapter build a
        // fresh row.
        for (int i = list.getHeaderViewsCount(); i < Math.min(list.getAdapter().getCount(), 4); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  job row: " + String.join(" | ", texts(row)));
        }
    }

    @Test
    public void openScreenAdHandsOverToMainWhenItComesBack() {
        prefs.setPreferenceString("redirect_url", "http://m.jobsite.example/ad/1");
        OpenScreenActivity open = start(OpenScreenActivity.class);
        click(open, R.id.piv_img);
        Intent toAd = next();
        assertEquals(AdActivity.class.getName(), toAd.getComponent().getClassName());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, toAd).setup().get();
        click(ad, R.id.ll_cBack);
        assertTrue(ad.isFinishing());
        // Robolectric does not return the ad screen's result by itself, so its result code is fed
        // into the opening screen by hand; that delivery is what should start the main screen.
        shadowOf(open).receiveResult(toAd, shadowOf(ad).getResultCode(), null);
        assertNext(MainActivity.class);
        assertTrue(open.isFinishing());
    }

    @Test
    public void mainScreenExitsOnTwoBacksAndLeavesOtherKeysToTheSystem() {
        MainActivity main = start(MainActivity.class);
        OpenScreenActivity open = start(OpenScreenActivity.class);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A volume key returns false on both screens, which leaves it to the system, while back is
        // consumed on both.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertFalse(open.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertTrue(open.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The first back only shows the prompt toast and keeps the main screen open; the second
        // shows the exit toast and finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts(a.getWindow().getDecorView())));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        // ListView children are left out so the screen line stays short; the home rows are printed
        // separately through the adapter.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
