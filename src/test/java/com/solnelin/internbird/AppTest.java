package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.util.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;

/**
 * Runs the app under Robolectric against the replacement API server, started once in-process on its port. TLS is the
 * JDK's on both ends (with Conscrypt installed, the JDK's TLS server in the same process fails), and the JDK trusts
 * the server's certificate through the trust store that surefire's argLine names.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "test123";
    protected static final String SERVER = "https://127.0.0.1:8765";

    protected PreferenceHelper prefs;

    @BeforeClass
    public static void startServer() throws IOException {
        if (System.getProperties().get("apiserver.out") == null) {
            final PrintStream console = System.out;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public synchronized void write(int b) {
                    console.write(b);
                    out.write(b);
                }

                @Override
                public synchronized void write(byte[] b, int off, int len) {
                    console.write(b, off, len);
                    out.write(b, off, len);
                }
            }, true));
            ApiServer server = new ApiServer(8765);
            server.start();
            System.getProperties().put("apiserver", server);
            System.getProperties().put("apiserver.out", out);
        }
    }

    @Before
    public void setUpPrefs() {
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Drives the main looper until the condition holds (server answers arrive there). */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the answers to requests already sent (a second one too, had it gone out) come in and be shown. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor("answers in flight", () -> System.currentTimeMillis() > end);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field's value, for listeners the views keep to themselves. */
    protected static Object field(Class<?> cls, String name, Object o) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pull-down gesture's end on a swipe layout: Robolectric draws no frames, so its listener is called by hand. */
    protected static void refresh(ViewParent swipeLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", swipeLayout)).onRefresh();
    }

    /** Runs the steps with the server stopped, as when the network is down; it then starts again, state kept. */
    protected static void offline(Runnable steps) {
        Object server = System.getProperties().get("apiserver");
        try {
            server.getClass().getMethod("stop").invoke(server);
            try {
                steps.run();
            } finally {
                server.getClass().getMethod("start").invoke(server);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent);
        return c.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertNext(Class<?> cls) {
        Intent i = next();
        assertTrue("no activity started", i != null);
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** The last code the server sent to this account (it prints codes instead of sending SMS or mail). */
    protected static String codeFor(String account) {
        String out = System.getProperties().get("apiserver.out").toString();
        Matcher m = Pattern.compile("code for " + Pattern.quote(account) + ": (\\S+)").matcher(out);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertTrue("no code for " + account, code != null);
        return code;
    }

    /**
     * A call to the server as the app sends it, for setup and checks only: the signed-in user's uid and auth_token
     * headers, a POST with the form field option holding JSON, or a GET when option is null.
     */
    protected static JSONObject api(String path, JSONObject option) {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestProperty("uid", prefs.getPreferenceLong("uid", 0) + "");
            c.setRequestProperty("auth_token", prefs.getPreferenceString("auth_token", ""));
            if (option != null) {
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(("option=" + URLEncoder.encode(option.toJSONString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrolls the list to its last row and pulls it up as a finger does. */
    protected static void pullUp(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 370, 320, 60, 60};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, ptr.getWidth() / 2f, ys[i], 0));
        }
    }

    /** Logs in as LoginActivity does on success: the same preferences. */
    protected void signIn(String phone, String password) {
        JSONObject option = new JSONObject();
        option.put("user", phone);
        option.put("password", password);
        JSONObject data = api("/v1/login", option).getJSONObject("data");
        prefs.setPreferenceLong("uid", data.getLongValue("uid"));
        prefs.setPreferenceString("auth_token", data.getString("auth_token"));
        prefs.setPreferenceBoolean("is_login", true);
        prefs.setPreferenceString("user_name", phone);
    }

    /** Registers a fresh phone account on the server and returns its number. */
    protected static String newUser(String password) {
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        JSONObject o = new JSONObject();
        o.put("phone", phone);
        api("/v1/sendCode", o);
        o.put("code", codeFor(phone));
        o.put("password", password);
        assertEquals(10000, api("/v1/register", o).getIntValue("status"));
        return phone;
    }
}
