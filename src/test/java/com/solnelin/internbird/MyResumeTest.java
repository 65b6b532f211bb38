package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The 我的 tab, the resume and its editors, and the favourites (JOBS.md F1-F4). */
public class MyResumeTest extends AppTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    // ------------------------------------------------------------------ F1 MyFragment

    private static View myTab() {
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.findViewById(R.id.realtabcontent);
    }

    @Test
    public void myTabLoggedOutSendsEveryGatedLinkToLogin() {
        prefs.setPreferenceBoolean("is_login", false);
        View tab = myTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_mLogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_mName).getVisibility());
        while (next() != null) ;
        for (int id : new int[] {R.id.ll_mJianLi, R.id.ll_mJobState, R.id.ll_mSub, R.id.ll_mCollect, R.id.tv_mOther,
                R.id.tb_mQuick, R.id.btn_mLogin}) {
            assertTrue(tab.findViewById(id).performClick());
            assertNext(LoginActivity.class);
        }
        assertFalse(((ToggleButton) tab.findViewById(R.id.tb_mQuick)).isChecked());
    }

    @Test
    public void myTabShowsUserUploadsAvatarAndSetsQuickDelivery() throws IOException {
        signIn(newUser("pass123"), "pass123");
        long rid = api("/v1/private/resume/add", resumeOption()).getJSONObject("data").getLongValue("rid");
        View tab = myTab();
        JSONObject user = api("/v1/user/getInfo", null).getJSONObject("data").getJSONObject("user");
        waitFor("the nick name", () -> text(tab, R.id.tv_mName).equals(user.getString("nick_name")));

        // avatar: the album pick comes back as request 10 and goes through the Qiniu client to the server
        tab.findViewById(R.id.iv_mHeader).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDeliver).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Activity main = (Activity) tab.getContext();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitFor("the avatar on the server", () -> !userInfo().getString("avatar").isEmpty());
        String avatar = userInfo().getString("avatar");
        assertTrue(avatar, avatar.startsWith(SERVER + "/") && avatar.endsWith(".png"));
        assertEquals(PNG, Base64.encodeToString(get(avatar), Base64.NO_WRAP));
        ImageView header = tab.findViewById(R.id.iv_mHeader);
        waitFor("the avatar shown", () -> header.getDrawable() instanceof BitmapDrawable);

        // a fresh tab shows the avatar the server holds
        ImageView header2 = myTab().findViewById(R.id.iv_mHeader);
        waitFor("the avatar from getInfo", () -> header2.getDrawable() instanceof BitmapDrawable);

        // quick delivery: switching on asks first, switching off does not
        ToggleButton quick = tab.findViewById(R.id.tb_mQuick);
        quick.performClick();
        assertFalse(quick.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qConfirm).performClick();
        waitFor("quick delivery on", quick::isChecked);
        assertEquals(1, resume().getIntValue("is_public"));
        quick.performClick();
        waitFor("quick delivery off", () -> resume().getIntValue("is_public") == 0);
        assertFalse(quick.isChecked());
        assertEquals(rid, resume().getLongValue("rid"));
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject userInfo() {
        return api("/v1/user/getInfo", null).getJSONObject("data").getJSONObject("user");
    }

    private JSONObject resume() {
        return api("/v1/private/resume", null).getJSONObject("data").getJSONArray("resumes").getJSONObject(0);
    }

    private static JSONObject resumeOption() {
        return JSON.parseObject("{name:'李同学',male:0,birthday:946684800000,address:'北京-北京',phone:'13900000001',"
                + "email:'li@example.com',education_detail:'[{\"edu_id\":1,\"school\":\"清华大学\",\"major\":\"数学\","
                + "\"stage\":\"本科\",\"start_time\":\"2020.09\",\"end_time\":\"2024.06\"}]',intern_expect_cid:1,"
                + "intern_expect_city:'北京',intern_expect_dur_type:2,intern_expect_position:'测试实习生',"
                + "intern_expect_position_type:'',intern_expect_days_type:1,intern_expect_min_payment:50}");
    }

    private static File png() throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return f;
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A call as the signed-in user (GET without option, POST with it), for setup and checks only. */
    private JSONObject api(String path, JSONObject option) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestProperty("uid", prefs.getPreferenceLong("uid", 0) + "");
            c.setRequestProperty("auth_token", prefs.getPreferenceString("auth_token", ""));
            if (option != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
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
}
