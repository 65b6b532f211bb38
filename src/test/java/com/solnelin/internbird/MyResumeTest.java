package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.my.BasicEditActivity;
import com.solnelin.internbird.my.CollectActivity;
import com.solnelin.internbird.my.CommonExpEditActivity;
import com.solnelin.internbird.my.DetCollectFragment;
import com.solnelin.internbird.my.EduExpEditActivity;
import com.solnelin.internbird.my.ExpectInternActivity;
import com.solnelin.internbird.my.ExperienceActivity;
import com.solnelin.internbird.my.SelfDescActivity;
import com.solnelin.internbird.my.SkillActivity;
import com.solnelin.internbird.my.SkillEditActivity;
import com.solnelin.internbird.my.VitaeActivity;
import com.solnelin.internbird.my.VitaeJobTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The 我的 tab, the resume and its editors, the favourites (JOBS.md F1-F4). */
public class MyResumeTest extends AppTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private final Map<Activity, Intent> launched = new HashMap<>();
    private ActivityController<VitaeActivity> vitae;

    // ------------------------------------------------------------------ F1 MyFragment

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
        user(resumeOption());
        View tab = myTab();
        String nick = api("/v1/user/getInfo", null).getJSONObject("data").getJSONObject("user").getString("nick_name");
        waitFor("nick", () -> text(tab, R.id.tv_mName).equals(nick));

        tab.findViewById(R.id.iv_mHeader).performClick();
        pickImage((Activity) tab.getContext());
        waitFor("upload", () -> !avatar().isEmpty());
        assertTrue(avatar(), avatar().startsWith(SERVER + "/") && avatar().endsWith(".png"));
        ImageView header = tab.findViewById(R.id.iv_mHeader), fresh = myTab().findViewById(R.id.iv_mHeader);
        waitFor("avatars", () -> header.getDrawable() instanceof BitmapDrawable
                && fresh.getDrawable() instanceof BitmapDrawable);

        ToggleButton quick = tab.findViewById(R.id.tb_mQuick);
        quick.performClick();
        assertFalse(quick.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qConfirm).performClick();
        waitFor("on", quick::isChecked);
        assertEquals(1, resume().getIntValue("is_public"));
        quick.performClick();
        waitFor("off", () -> resume().getIntValue("is_public") == 0);
        assertFalse(quick.isChecked());
    }

    // ------------------------------------------------------------------ F2 VitaeActivity

    @Test
    public void newUserFillsRequiredPartsLocallyAndCreatesResume() {
        user(null);
        VitaeActivity v = start(VitaeActivity.class);
        waitFor("load", () -> list(v, R.id.wlv_vBasic).getAdapter() != null);
        click(v, R.id.ll_vInternExpectEdit);
        assertEquals("请先填写基本信息", ShadowToast.getTextOfLatestToast());

        click(v, R.id.ll_vBasicEdit);
        BasicEditActivity basic = open(BasicEditActivity.class);
        type(basic, R.id.et_beName, "王同学");
        click(basic, R.id.rl_beSex);
        pick(1);
        click(basic, R.id.rl_beBirthday);
        date(2001, 4, 20);
        waitFor("places", () -> { click(basic, R.id.rl_bePlace); return popupList(R.id.lv_ppCity).getCount() > 0; });
        row(popupList(R.id.lv_ppCity), 0).findViewById(R.id.tv_pcCity).performClick();
        type(basic, R.id.et_bePhone, "1390000");
        type(basic, R.id.et_beEmail, "wang@example.com");
        click(basic, R.id.btn_btnButton);
        assertEquals("电话号码格式错误", ShadowToast.getTextOfLatestToast());
        type(basic, R.id.et_bePhone, "13900000002");
        done(basic, v);
        assertEquals("2001-05-20", rowText(list(v, R.id.wlv_vBasic), 2));

        click(v, R.id.ll_vEduEdit);
        EduExpEditActivity edu = open(EduExpEditActivity.class);
        type(edu, R.id.et_eduName, "复旦大学");
        click(edu, R.id.rl_eduStage);
        pick(1);
        type(edu, R.id.et_eduMajor, "物理");
        click(edu, R.id.rl_eduStart);
        date(2020, 8, 1);
        click(edu, R.id.rl_eduEnd);
        date(2024, 5, 1);
        done(edu, v);
        ExpandableListView edus = v.findViewById(R.id.wlv_vEdu);
        assertEquals("2020.09-2024.06", text(edus.getExpandableListAdapter().getChildView(0, 0, false, null, edus), R.id.tv_eName));

        click(v, R.id.ll_vInternExpectEdit);
        ExpectInternActivity expect = open(ExpectInternActivity.class);
        type(expect, R.id.et_eiJob, "物理实习生");
        click(expect, R.id.rl_eiAddress);
        CityActivity city = open(CityActivity.class);
        ExpandableListView cities = city.findViewById(R.id.elv_cCity);
        waitFor("cities", () -> cities.getExpandableListAdapter() != null);
        ((AdapterView<?>) cities.getExpandableListAdapter().getChildView(0, 1, false, null, cities)
                .findViewById(R.id.wsgv_acCity)).performItemClick(null, 1, 1);
        back(city, expect);
        for (int id : new int[] {R.id.rl_eiDayPay, R.id.rl_eiWeekDays, R.id.rl_eiMonths}) {
            click(expect, id);
            pick(3);
        }
        done(expect, v);

        click(v, R.id.btn_btnButton);
        waitFor("add", () -> "40%".equals(text(v, R.id.tv_vDegree)));
        JSONObject res = resume();
        assertEquals("王同学 复旦大学 上海 100", res.getString("name") + " " + res.getJSONArray("education_detail")
                .getJSONObject(0).getString("school") + " " + res.getString("intern_expect_city") + " "
                + res.get("intern_expect_min_payment"));
    }

    @Test
    public void existingResumeLoadsEverySectionWithOptionalPartsEmptyAndTakesAnAvatar() throws IOException {
        JSONObject o = resumeOption();
        o.put("skill", "[{skill_id:2,skill:'Go'},{skill_id:1,skill:'C'}]");
        o.put("inter_exp", "[{id:1,name:'某公司',role:'助理',startTime:'2023.07',endTime:'2023.08',content:'整理'}]");
        o.put("self_desc", "<p>爱好物理</p>");
        o.put("work_state", 2);
        VitaeActivity v = resumeScreen(o, "70%");
        ExpandableListView edus = v.findViewById(R.id.wlv_vEdu);
        assertEquals("清华大学", text(edus.getExpandableListAdapter().getChildView(0, 1, false, null, edus), R.id.tv_eContent));
        assertEquals("", rowText(list(v, R.id.wlv_vInternExpect), 1));
        assertEquals(2, list(v, R.id.wlv_vSkillContent).getAdapter().getCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_vProjectExp).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_vInternExpShow).getVisibility());
        assertEquals("爱好物理", text(v, R.id.tv_vSelfDescContent));
        assertEquals("我在公司所在城市，可以来公司实习", text(v, R.id.tv_vStateContent));

        click(v, R.id.ll_vEduEdit);
        click(edit(open(ExperienceActivity.class), 0, EduExpEditActivity.class), R.id.ll_eduDelete);
        assertEquals("教育经历为必填项，至少有一条", ShadowToast.getTextOfLatestToast());

        ImageView header = v.findViewById(R.id.iv_vHeader);
        for (int i = 0; i < 2; i++) {
            String before = resume().getString("avatar");
            header.setImageDrawable(null);
            click(v, R.id.ll_vHeader);
            pickImage(v);
            waitFor("avatar", () -> !resume().getString("avatar").equals(before)
                    && header.getDrawable() instanceof BitmapDrawable);
            assertEquals("80%", text(v, R.id.tv_vDegree));
        }
    }

    // ------------------------------------------------------------------ F3 editors of an existing resume

    @Test
    public void basicExpectationSelfDescAndWorkStateSaveOnServerAndShowOnResume() {
        VitaeActivity v = resumeScreen(resumeOption(), "40%");
        click(v, R.id.ll_vBasicEdit);
        BasicEditActivity basic = open(BasicEditActivity.class);
        assertEquals("女", text(basic, R.id.et_beSex));
        type(basic, R.id.et_beName, "李四");
        done(basic, v);
        assertEquals("李四", rowText(list(v, R.id.wlv_vBasic), 0));
        assertEquals("李四", resume().getString("name"));

        click(v, R.id.ll_vInternExpectEdit);
        ExpectInternActivity expect = open(ExpectInternActivity.class);
        assertEquals("1-2天", text(expect, R.id.et_eiDays));
        click(expect, R.id.rl_eiJobType);
        VitaeJobTypeActivity types = open(VitaeJobTypeActivity.class);
        ListView left = list(types, R.id.lv_vjtLeft), right = list(types, R.id.lv_vjtRight);
        waitFor("types", () -> right.getAdapter() != null);
        for (int[] tap : new int[][] {{0, 0}, {0, 1}, {0, 2}, {1, 0}, {0, 2}, {1, 0}}) {
            left.performItemClick(null, tap[0], tap[0]);
            right.performItemClick(null, tap[1], tap[1]);
            if (tap[0] == 1 && "3".equals(text(types, R.id.tv_vjtNumber))) {
                assertEquals("最多只能选择三个职位", ShadowToast.getTextOfLatestToast());
            }
        }
        done(types, expect);
        click(expect, R.id.rl_eiMonths);
        pick(3);
        done(expect, v);
        assertEquals("11,12,21 4", resume().getString("intern_expect_position_type") + " "
                + resume().get("intern_expect_dur_type"));
        assertEquals("后端开发,前端开发,产品经理", rowText(list(v, R.id.wlv_vInternExpect), 1));
        assertEquals("三个月以上", rowText(list(v, R.id.wlv_vInternExpect), 5));

        click(v, R.id.ll_vSelfDescAdd);
        SelfDescActivity self = open(SelfDescActivity.class);
        type(self, R.id.et_self_desc, " 喜欢读书 ");
        done(self, v);
        assertEquals("喜欢读书", text(v, R.id.tv_vSelfDescContent));
        assertEquals("喜欢读书", resume().getString("self_desc"));

        click(v, R.id.ll_vWorkState);
        pick(3);
        waitFor("state", () -> "我暂时无法实习".equals(text(v, R.id.tv_vStateContent)));
        assertEquals(3, resume().getIntValue("work_state"));
    }

    @Test
    public void experienceAndSkillEditorsAddEditAndDeleteEntries() {
        JSONObject o = resumeOption();
        o.put("skill", "[{skill_id:2,skill:'Go'},{skill_id:1,skill:'C'}]");
        o.put("education_detail", "[{edu_id:2,school:'A',major:'B',stage:'本科',start_time:'2020.09',end_time:'2024.06'},"
                + "{edu_id:1,school:'C',major:'D',stage:'硕士',start_time:'2024.09',end_time:'2027.06'}]");
        VitaeActivity v = resumeScreen(o, "50%");
        // new entries take the id after the highest one; the screen keeps the list between adds
        click(v, R.id.ll_vEduEdit);
        ExperienceActivity exp = open(ExperienceActivity.class);
        for (String school : new String[] {"北京大学", "南开大学"}) {
            click(exp, R.id.ll_eExpAdd);
            EduExpEditActivity edu = open(EduExpEditActivity.class);
            type(edu, R.id.et_eduName, school);
            for (int id : new int[] {R.id.et_eduStage, R.id.et_eduMajor, R.id.et_eduStartTime, R.id.et_eduEndTime}) {
                type(edu, id, "2030.06");
            }
            done(edu, exp);
        }
        assertEquals("[1, 2, 3, 4]", ids("education_detail", "edu_id"));
        EduExpEditActivity edit = edit(exp, 3, EduExpEditActivity.class);
        type(edit, R.id.et_eduMajor, "生物");
        done(edit, exp);
        drop(edit(exp, 0, EduExpEditActivity.class), R.id.ll_eduDelete, exp);
        assertEquals("[2, 3, 4]", ids("education_detail", "edu_id"));
        assertEquals("生物", resume().getJSONArray("education_detail").getJSONObject(2).getString("major"));

        int[] adds = {R.id.ll_vProjectExpAdd, R.id.ll_vSchoolExpAdd, R.id.ll_vInternExpAdd};
        String[] keys = {"project_exp", "school_exp", "inter_exp"};
        for (int i = 0; i < 3; i++) {
            click(v, adds[i]);
            exp = open(ExperienceActivity.class);
            for (int n = 0; n < 2; n++) {
                click(exp, R.id.ll_eExpAdd);
                CommonExpEditActivity add = open(CommonExpEditActivity.class);
                type(add, R.id.et_eeName, keys[i] + n);
                type(add, R.id.et_eeRole, "成员");
                click(add, R.id.rl_eeStartTime);
                date(2022, 2, 1);
                type(add, R.id.et_eeEnd, "2022.06");
                type(add, R.id.et_eeContent, "做事");
                done(add, exp);
            }
            drop(edit(exp, 0, CommonExpEditActivity.class), R.id.ll_eeDelete, exp);
            assertEquals(1, list(exp, R.id.wlv_experience).getAdapter().getCount());
            JSONObject saved = resume().getJSONArray(keys[i]).getJSONObject(0);
            assertEquals(keys[i] + "1 2 2022.03", saved.get("name") + " " + saved.get("id") + " " + saved.get("startTime"));
        }
        click(v, R.id.ll_vSkillEdit);
        SkillActivity skills = open(SkillActivity.class);
        click(skills, R.id.ll_sSkillAdd);
        SkillEditActivity add = open(SkillEditActivity.class);
        type(add, R.id.et_seContent, "Rust");
        done(add, skills);
        assertEquals("[1, 2, 3]", ids("skill", "skill_id"));
        row(list(skills, R.id.wlv_skill), 1).findViewById(R.id.ll_sEdit).performClick();
        SkillEditActivity change = open(SkillEditActivity.class);
        type(change, R.id.et_seContent, "Golang");
        done(change, skills);
        row(list(skills, R.id.wlv_skill), 0).findViewById(R.id.ll_sEdit).performClick();
        drop(open(SkillEditActivity.class), R.id.ll_seDelete, skills);
        assertEquals("[2, 3]", ids("skill", "skill_id"));
        assertEquals("Golang", text(row(list(skills, R.id.wlv_skill), 0), R.id.tv_sName));
        vitae.pause().resume();
        waitFor("reload", () -> "80%".equals(text(v, R.id.tv_vDegree)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_vSchoolExpShow).getVisibility());
        assertEquals(2, list(v, R.id.wlv_vSkillContent).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ F4 favourites

    @Test
    public void favouriteJobsAndCompaniesPageAndFollowLongPress() {
        user(resumeOption());
        for (int id = 1; id <= 11; id++) {
            favour("job", id);
        }
        favour("company", 1);
        favour("company", 2);
        CollectActivity c = start(CollectActivity.class);
        PullToRefreshListView jobs = c.findViewById(R.id.plv_job);
        ListView lv = jobs.getRefreshableView();
        waitFor("page 1", () -> rows(lv) == 10);
        pullUp(jobs);
        waitFor("page 2", () -> rows(lv) == 11);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, jobs.getMode());

        longPress(lv, 0).findViewById(R.id.tv_cDeliver).performClick();
        waitForToast("简历投递成功");
        longPress(lv, 0).findViewById(R.id.tv_cDeliver).performClick();
        waitForToast("已经投递过该职位");
        longPress(lv, 0).findViewById(R.id.tv_cDelete).performClick();
        waitFor("cancel", () -> rows(lv) == 10);
        assertEquals(10, favourites("job"));

        click(c, R.id.tv_cCompany);
        shadowOf(Looper.getMainLooper()).idle();
        ListView companies = ((PullToRefreshListView) c.findViewById(R.id.plv_company)).getRefreshableView();
        waitFor("companies", () -> rows(companies) == 2);
        View dialog = longPress(companies, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cDeliver).getVisibility());
        dialog.findViewById(R.id.tv_cDelete).performClick();
        waitFor("cancel", () -> rows(companies) == 1);
        assertEquals(1, favourites("company"));
    }

    @Test
    public void detFavouritesWhenHostedDeliverCancelAndFollowTheDetailPage() {
        user(resumeOption());
        for (int id : new int[] {101, 102, 103}) {
            favour("det", id);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DetCollectFragment det = new DetCollectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, det).commitNow();
        ListView lv = det.getView().findViewById(R.id.lv_det);
        waitFor("dets", () -> rows(lv) == 3);

        longPress(lv, 1).findViewById(R.id.tv_cDeliver).performClick();
        assertEquals("http://m.jobsite.example/det/apply/102", next().getDataString());
        longPress(lv, 0).findViewById(R.id.tv_cDeliver).performClick();
        waitForToast("简历投递成功");
        longPress(lv, 2).findViewById(R.id.tv_cDelete).performClick();
        waitFor("cancel", () -> rows(lv) == 2);

        // cancelled on the detail page: the list follows the page's answer
        lv.performItemClick(null, 0, 0);
        DetailWebActivity page = open(DetailWebActivity.class);
        waitFor("status", () -> "已收藏".equals(text(page, R.id.tv_collect)));
        click(page, R.id.ll_collect);
        waitForToast("取消收藏");
        click(page, R.id.iv_back);
        back(page, host);
        assertEquals(1, rows(lv));
        assertEquals(1, favourites("det"));
    }

    // ------------------------------------------------------------------ helpers

    private static View myTab() {
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.realtabcontent);
    }

    /** A fresh signed-in user, with a resume made on the server when given one. */
    private void user(JSONObject resume) {
        signIn(newUser("pass123"), "pass123");
        if (resume != null) {
            api("/v1/private/resume/add", resume);
        }
    }

    private VitaeActivity resumeScreen(JSONObject option, String degree) {
        user(option);
        vitae = Robolectric.buildActivity(VitaeActivity.class).setup();
        waitFor("load", () -> degree.equals(text(vitae.get(), R.id.tv_vDegree)));
        return vitae.get();
    }

    /** Starts what the screen started, the intent passed through a Parcel as the system does. */
    private <T extends Activity> T open(Class<T> cls) {
        Intent i = next();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = start(cls, parcel(i));
        launched.put(a, i);
        return a;
    }

    /** Hands a closed screen's result (through a Parcel) back to its starter. */
    private void back(Activity from, Activity to) {
        assertTrue(from.getClass().getSimpleName() + " open: " + ShadowToast.getTextOfLatestToast(), from.isFinishing());
        shadowOf(to).receiveResult(launched.get(from), shadowOf(from).getResultCode(), parcel(shadowOf(from).getResultIntent()));
    }

    private static Intent parcel(Intent i) {
        if (i == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(MyResumeTest.class.getClassLoader());
        return copy;
    }

    /** Confirms an editor; its result goes back once it has closed. */
    private void done(Activity editor, Activity to) {
        drop(editor, R.id.btn_btnButton, to);
    }

    private void drop(Activity editor, int button, Activity to) {
        click(editor, button);
        waitFor(editor.getClass().getSimpleName() + " closing", editor::isFinishing);
        back(editor, to);
    }

    private <T extends Activity> T edit(ExperienceActivity exp, int row, Class<T> editor) {
        row(list(exp, R.id.wlv_experience), row).findViewById(R.id.ll_ceEdit).performClick();
        return open(editor);
    }

    /** Taps the chooser's album row and answers it (request 10) with a real PNG file. */
    private static void pickImage(Activity a) throws IOException {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDeliver).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static String rowText(AdapterView<?> list, int pos) {
        return text(row(list, pos), R.id.tv_eContent);
    }

    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static ListView popupList(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void pick(int pos) {
        popupList(R.id.lv_pbBottom).performItemClick(null, pos, pos);
    }

    /** Sets the date or month picker just opened and confirms it. */
    private static void date(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View longPress(ListView lv, int row) {
        int pos = row + lv.getHeaderViewsCount();
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Scrolls to the end and pulls up as a finger does. */
    private static void pullUp(PullToRefreshListView ptr) {
        ptr.getRefreshableView().setSelection(rows(ptr.getRefreshableView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        int[] ys = {400, 370, 320, 60, 60};
        for (int i = 0; i < 5; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 4 ? 1 : 2, 100, ys[i], 0));
        }
    }

    private String avatar() {
        return api("/v1/user/getInfo", null).getJSONObject("data").getJSONObject("user").getString("avatar");
    }

    private JSONObject resume() {
        return api("/v1/private/resume", null).getJSONObject("data").getJSONArray("resumes").getJSONObject(0);
    }

    private String ids(String key, String id) {
        List<Integer> out = new ArrayList<>();
        for (Object e : resume().getJSONArray(key)) {
            out.add(((JSONObject) e).getIntValue(id));
        }
        Collections.sort(out);
        return out.toString();
    }

    private void favour(String type, int id) {
        assertEquals(10000, api("/v1/favorite/add", JSON.parseObject("{type:'" + type + "',id:" + id + "}")).get("status"));
    }

    private int favourites(String type) {
        return api("/v1/favorite/list?page=1&type=" + type, null).getJSONObject("data").getJSONArray("favorites").size();
    }

    private static JSONObject resumeOption() {
        return JSON.parseObject("{name:'李同学',male:0,birthday:946684800000,address:'北京-北京',phone:'13900000001',"
                + "email:'li@example.com',education_detail:\"[{edu_id:1,school:'清华大学',major:'数学',stage:'本科',"
                + "start_time:'2020.09',end_time:'2024.06'}]\",intern_expect_cid:1,intern_expect_city:'北京',"
                + "intern_expect_dur_type:2,intern_expect_position:'测试实习生',intern_expect_position_type:'',"
                + "intern_expect_days_type:1,intern_expect_min_payment:50}");
    }

    /** The signed-in user's call (GET, or POST with option), for setup and checks only. */
    private JSONObject api(String path, JSONObject option) {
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
}
