/*
 * Tests the 我的 tab, the resume screen with its editors, and the favourite lists in Robolectric
 * against the running API server, checking both what the screens show and what the server stores
 * (read back through api()). Most tests sign in a new user and create the resume through the API
 * first. A screen's editor is reached in a fixed order: click a link, then open() starts the
 * intent that was just launched, after a Parcel round trip. Editing follows, and done()/drop()
 * confirms, waits for the editor to finish and hands its result back through back(). The vitae
 * field keeps the controller made by resumeScreen, so a test can pause and resume that screen.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The 我的 tab, the resume and its editors, the favourites (JOBS.md F1-F4). */
public class MyResumeTest extends AppTest {
    /**
     * Base64 of the image file that pickImage writes to the cache directory and returns as the
     * picked picture.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private ActivityController<VitaeActivity> vitae;

    // F1 MyFragment

    @Test
    public void myTabLoggedOutSendsEveryGatedLinkToLogin() {
        prefs.setPreferenceBoolean("is_login", false);
        View tab = myTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_mLogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_mName).getVisibility());
        while (next() != null) ;
        // Every gated link, the quick-delivery toggle and the login button itself must lead to
        // LoginActivity.
        for (int id : new int[] {R.id.ll_mJianLi, R.id.ll_mJobState, R.id.ll_mSub, R.id.ll_mCollect, R.id.tv_mOther,
                R.id.tb_mQuick, R.id.btn_mLogin}) {
            assertTrue(tab.findViewById(id).performClick());
            assertNext(LoginActivity.class);
        }
    }

    @Test
    public void myTabShowsUserUploadsAvatarAndSetsQuickDelivery() throws IOException {
        user(resumeOption());
        View tab = myTab();
        // The expected nick name is read from the server rather than written into the test.
        String nick = api("/v1/user/getInfo", null).getJSONObject("data").getJSONObject("user").getString("nick_name");
        waitFor("nick", () -> text(tab, R.id.tv_mName).equals(nick));

        tab.findViewById(R.id.iv_mHeader).performClick();
        pickImage((Activity) tab.getContext());
        waitFor("upload", () -> !avatar().isEmpty());
        assertTrue(avatar(), avatar().startsWith(SERVER + "/") && avatar().endsWith(".png"));
        // The tab that is already open and a newly built one must both show the uploaded picture,
        // not the placeholder.
        ImageView header = tab.findViewById(R.id.iv_mHeader), fresh = myTab().findViewById(R.id.iv_mHeader);
        waitFor("avatars", () -> shows(header, R.drawable.my_iv_account) && shows(fresh, R.drawable.my_iv_account));

        ToggleButton quick = tab.findViewById(R.id.tb_mQuick);
        // The first tap only opens the confirm dialog. The toggle stays off until the dialog's
        // confirm button is tapped.
        quick.performClick();
        assertFalse(quick.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qConfirm).performClick();
        waitFor("on", quick::isChecked);
        assertEquals(1, resume().getIntValue("is_public"));
        // Turning the toggle off is checked with a single tap and no dialog, through the server's
        // is_public value.
        quick.performClick();
        waitFor("off", () -> resume().getIntValue("is_public") == 0);
        assertFalse(quick.isChecked());

        // the session ended elsewhere: the upload token is refused and the progress goes away
        api("/v1/quitLogin", new JSONObject());
        tab.findViewById(R.id.iv_mHeader).performClick();
        pickImage((Activity) tab.getContext());
        waitFor("progress hidden", MyResumeTest::progressGone);
    }

    // F2 VitaeActivity

    @Test
    public void newUserFillsRequiredPartsLocallyAndCreatesResume() {
        signIn(newUser("pass123"), "pass123");
        // Built and set up while the server is down. The wait ends when the content view's second
        // child is gone, and the screen then has no loaded data.
        ActivityController<VitaeActivity> offline = Robolectric.buildActivity(VitaeActivity.class);
        offline(offline::setup, () -> ((ViewGroup) offline.get().findViewById(android.R.id.content)).getChildAt(1)
                .getVisibility() == View.GONE);
        click(offline.get(), R.id.ll_vBasicEdit);
        // With no loaded resume, the basic-info link starts nothing.
        assertNull("nothing to edit before the resume loads", next());

        VitaeActivity v = start(VitaeActivity.class);
        waitFor("load", () -> list(v, R.id.wlv_vBasic).getAdapter() != null);
        // Both checks come before any part is filled: the submit button requires the required
        // parts, and the expectation editor requires basic info first.
        click(v, R.id.btn_btnButton);
        assertEquals("请先完善必填项", toast());
        click(v, R.id.ll_vInternExpectEdit);
        assertEquals("请先填写基本信息", toast());

        click(v, R.id.ll_vBasicEdit);
        var basic = open(BasicEditActivity.class);
        type(basic, R.id.et_beName, "王同学");
        click(basic, R.id.rl_beSex);
        pick(1);
        click(basic, R.id.rl_beBirthday);
        date(2001, 4, 20);
        // The places load asynchronously. Each wait round taps the row again, until the popup list
        // it opens has entries.
        waitFor("places", () -> { click(basic, R.id.rl_bePlace); return popupList(R.id.lv_ppCity).getCount() > 0; });
        row(popupList(R.id.lv_ppCity), 0).findViewById(R.id.tv_pcCity).performClick();
        type(basic, R.id.et_beEmail, "wang@example.com");
        click(basic, R.id.btn_btnButton);
        // Name, sex, birthday, place and email are set, and the phone is still missing.
        assertEquals("请输入电话号码", toast());
        type(basic, R.id.et_bePhone, "13900000002");
        done(basic, v);
        assertEquals("2001-05-20", rowText(v, R.id.wlv_vBasic, 2));

        click(v, R.id.ll_vEduEdit);
        var eduEdit = open(EduExpEditActivity.class);
        type(eduEdit, R.id.et_eduName, "复旦大学");
        click(eduEdit, R.id.rl_eduStage);
        pick(1);
        type(eduEdit, R.id.et_eduMajor, "物理");
        click(eduEdit, R.id.rl_eduStart);
        date(2020, 8, 1);
        click(eduEdit, R.id.rl_eduEnd);
        date(2024, 5, 1);
        done(eduEdit, v);

        click(v, R.id.ll_vInternExpectEdit);
        var expect = open(ExpectInternActivity.class);
        type(expect, R.id.et_eiJob, "物理实习生");
        click(expect, R.id.rl_eiAddress);
        var city = open(CityActivity.class);
        android.widget.ExpandableListView cities = city.findViewById(R.id.elv_cCity);
        waitFor("cities", () -> cities.getExpandableListAdapter() != null);
        ((AdapterView<?>) cities.getExpandableListAdapter().getChildView(0, 1, false, null, cities)
                .findViewById(R.id.wsgv_acCity)).performItemClick(null, 1, 1);
        back(city, expect);
        // The three remaining pickers are each set to bottom list item 3.
        for (int id : new int[] {R.id.rl_eiDayPay, R.id.rl_eiWeekDays, R.id.rl_eiMonths}) {
            click(expect, id);
            pick(3);
        }
        done(expect, v);

        click(v, R.id.btn_btnButton);
        waitFor("add", () -> "40%".equals(text(v, R.id.tv_vDegree)));
        JSONObject res = resume();
        JSONObject edu = res.getJSONArray("education_detail").getJSONObject(0);
        // One joined string, so a failure shows every stored field at once.
        assertEquals("王同学 复旦大学 2020.09-2024.06 上海 100", res.get("name") + " " + edu.get("school") + " "
                + edu.get("start_time") + "-" + edu.get("end_time") + " " + res.get("intern_expect_city") + " "
                + res.get("intern_expect_min_payment"));
    }

    @Test
    public void existingResumeLoadsWithOptionalPartsEmptyAndTakesAnAvatar() throws IOException {
        JSONObject o = resumeOption();
        // Optional parts are stored as JSON text inside the option object, as resumeOption does
        // for education.
        o.put("skill", "[{skill_id:2,skill:'Go'},{skill_id:1,skill:'C'}]");
        o.put("inter_exp", "[{id:1,name:'某公司',role:'助理',startTime:'2023.07',endTime:'2023.08',content:'整理'}]");
        o.put("self_desc", "<p>爱好物理</p>");
        o.put("work_state", 2);
        VitaeActivity v = resumeScreen(o, "70%");
        // resumeOption leaves intern_expect_position_type empty, so the position row shows
        // nothing.
        assertEquals("", rowText(v, R.id.wlv_vInternExpect, 1));
        assertEquals(2, list(v, R.id.wlv_vSkillContent).getAdapter().getCount());
        assertEquals("爱好物理", text(v, R.id.tv_vSelfDescContent));
        assertEquals("我在公司所在城市，可以来公司实习", text(v, R.id.tv_vStateContent));

        click(v, R.id.ll_vEduEdit);
        // Deleting the only education entry is refused with a toast.
        click(edit(open(ExperienceActivity.class), 0, EduExpEditActivity.class), R.id.ll_eduDelete);
        assertEquals("教育经历为必填项，至少有一条", toast());

        ImageView header = v.findViewById(R.id.iv_vHeader);
        // Runs twice, so that replacing an existing avatar is checked too. Clearing the drawable
        // first keeps shows() from passing on the old picture.
        for (int i = 0; i < 2; i++) {
            String before = resume().getString("avatar");
            header.setImageDrawable(null);
            click(v, R.id.ll_vHeader);
            pickImage(v);
            waitFor("avatar", () -> !resume().getString("avatar").equals(before)
                    && shows(header, R.drawable.vitae_iv_add_header));
            assertEquals("80%", text(v, R.id.tv_vDegree));
        }
        api("/v1/quitLogin", new JSONObject());
        click(v, R.id.ll_vHeader);
        pickImage(v);
        waitFor("progress hidden", MyResumeTest::progressGone);
    }

    // F3 editors of an existing resume

    @Test
    public void basicExpectationAndSelfDescSaveOnServerAndShowOnResume() {
        // The resumeOption resume alone shows 40%.
        VitaeActivity v = resumeScreen(resumeOption(), "40%");
        click(v, R.id.ll_vBasicEdit);
        var basic = open(BasicEditActivity.class);
        type(basic, R.id.et_beName, "李四");
        done(basic, v);
        assertEquals("李四 李四", rowText(v, R.id.wlv_vBasic, 0) + " " + resume().get("name"));

        click(v, R.id.ll_vInternExpectEdit);
        var expect = open(ExpectInternActivity.class);
        click(expect, R.id.rl_eiJobType);
        var types = open(VitaeJobTypeActivity.class);
        ListView left = list(types, R.id.lv_vjtLeft), right = list(types, R.id.lv_vjtRight);
        waitFor("types", () -> right.getAdapter() != null);
        // Pairs of left and right item positions. A fourth pick is refused, the {0, 2} tap undoes
        // an earlier pick, and the last {1, 0} becomes the third, leaving "11,12,21".
        for (int[] tap : new int[][] {{0, 0}, {0, 1}, {0, 2}, {1, 0}, {0, 2}, {1, 0}}) {
            left.performItemClick(null, tap[0], tap[0]);
            right.performItemClick(null, tap[1], tap[1]);
            // The count is read after the tap. Once shown, the refusal toast stays the latest
            // toast.
            if (tap[0] == 1 && "3".equals(text(types, R.id.tv_vjtNumber))) {
                assertEquals("最多只能选择三个职位", toast());
            }
        }
        done(types, expect);
        click(expect, R.id.rl_eiMonths);
        pick(3);
        done(expect, v);
        // Bottom list item 3 on the months row is stored as dur_type 4.
        assertEquals("11,12,21 4", resume().getString("intern_expect_position_type") + " "
                + resume().get("intern_expect_dur_type"));
        assertEquals("后端开发,前端开发,产品经理", rowText(v, R.id.wlv_vInternExpect, 1));
        assertEquals("三个月以上", rowText(v, R.id.wlv_vInternExpect, 5));

        click(v, R.id.ll_vSelfDescAdd);
        var self = open(SelfDescActivity.class);
        // Spaces around the text are removed both on the screen and on the server.
        type(self, R.id.et_self_desc, " 喜欢读书 ");
        done(self, v);
        assertEquals("喜欢读书 喜欢读书", text(v, R.id.tv_vSelfDescContent) + " " + resume().get("self_desc"));
    }

    @Test
    public void experienceAndSkillEditorsAddEditAndDeleteEntries() {
        JSONObject o = resumeOption();
        o.put("skill", "[{skill_id:2,skill:'Go'},{skill_id:1,skill:'C'}]");
        // Two entries with ids 2 and 1, so that a new id has to follow the highest one.
        o.put("education_detail", "[{edu_id:2,school:'A',major:'B',stage:'本科',start_time:'2020.09',end_time:'2024.06'},"
                + "{edu_id:1,school:'C',major:'D',stage:'硕士',start_time:'2024.09',end_time:'2027.06'}]");
        VitaeActivity v = resumeScreen(o, "50%");
        // new ids follow the highest; the list is kept between adds
        click(v, R.id.ll_vEduEdit);
        var exp = open(ExperienceActivity.class);
        for (String school : new String[] {"北京大学", "南开大学"}) {
            click(exp, R.id.ll_eExpAdd);
            var edu = open(EduExpEditActivity.class);
            // The stage and time fields are typed into directly rather than set through pickers.
            int[] ids = {R.id.et_eduName, R.id.et_eduStage, R.id.et_eduMajor, R.id.et_eduStartTime, R.id.et_eduEndTime};
            String[] values = {school, "博士及以上", "化学", "2027.09", "2030.06"};
            for (int f = 0; f < 5; f++) {
                type(edu, ids[f], values[f]);
            }
            // The first confirm runs while the server is down and fails. The confirm in done()
            // then saves, and the two adds still get ids 3 and 4.
            offline(() -> click(edu, R.id.btn_btnButton), MyResumeTest::progressGone);
            done(edu, exp);
        }
        assertEquals("[1, 2, 3, 4]", ids("education_detail", "edu_id"));
        // Row 3 is the second entry added, which is why its major appears at index 2 of the array
        // after row 0 is dropped.
        EduExpEditActivity edit = edit(exp, 3, EduExpEditActivity.class);
        type(edit, R.id.et_eduMajor, "生物");
        done(edit, exp);
        drop(edit(exp, 0, EduExpEditActivity.class), R.id.ll_eduDelete, exp);
        assertEquals("[2, 3, 4]", ids("education_detail", "edu_id"));
        assertEquals("生物", resume().getJSONArray("education_detail").getJSONObject(2).getString("major"));

        int[] adds = {R.id.ll_vProjectExpAdd, R.id.ll_vSchoolExpAdd, R.id.ll_vInternExpAdd};
        String[] keys = {"project_exp", "school_exp", "inter_exp"};
        // The same add-twice-and-delete-first flow is repeated for the three other experience
        // lists.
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
                offline(() -> click(add, R.id.btn_btnButton), MyResumeTest::progressGone);
                done(add, exp);
            }
            drop(edit(exp, 0, CommonExpEditActivity.class), R.id.ll_eeDelete, exp);
            assertEquals(1, list(exp, R.id.wlv_experience).getAdapter().getCount());
            JSONObject saved = resume().getJSONArray(keys[i]).getJSONObject(0);
            // The kept entry is the second one added, with id 2. Its start date of month 2 from 0
            // is stored as 2022.03.
            assertEquals(keys[i] + "1 2 2022.03", saved.get("name") + " " + saved.get("id") + " " + saved.get("startTime"));
        }
        click(v, R.id.ll_vSkillEdit);
        var skills = open(SkillActivity.class);
        click(skills, R.id.ll_sSkillAdd);
        var add = open(SkillEditActivity.class);
        type(add, R.id.et_seContent, "Rust");
        offline(() -> click(add, R.id.btn_btnButton), MyResumeTest::progressGone);
        done(add, skills);
        // Two skills from the option plus the new one.
        assertEquals("[1, 2, 3]", ids("skill", "skill_id"));
        row(list(skills, R.id.wlv_skill), 1).findViewById(R.id.ll_sEdit).performClick();
        var change = open(SkillEditActivity.class);
        type(change, R.id.et_seContent, "Golang");
        done(change, skills);
        // After row 1 was renamed, row 0 is deleted, and the renamed skill becomes the first row.
        row(list(skills, R.id.wlv_skill), 0).findViewById(R.id.ll_sEdit).performClick();
        drop(open(SkillEditActivity.class), R.id.ll_seDelete, skills);
        assertEquals("[2, 3]", ids("skill", "skill_id"));
        assertEquals("Golang", text(row(list(skills, R.id.wlv_skill), 0), R.id.tv_sName));
        // Pausing and resuming the controller makes the screen reload from the server.
        vitae.pause().resume();
        waitFor("reload", () -> "80%".equals(text(v, R.id.tv_vDegree)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_vSchoolExpShow).getVisibility());
        assertEquals(2, list(v, R.id.wlv_vSkillContent).getAdapter().getCount());
    }

    // F4 favourites

    @Test
    public void favouriteJobsAndCompaniesPageAndFollowLongPress() {
        user(resumeOption());
        // Eleven jobs are one more than the first page of 10.
        for (int id = 1; id <= 11; id++) {
            favour("job", id);
        }
        favour("company", 1);
        favour("company", 2);
        CollectActivity c = start(CollectActivity.class);
        PullToRefreshListView jobs = c.findViewById(R.id.plv_job);
        ListView lv = jobs.getRefreshableView();
        waitFor("page 1", () -> rows(lv) == 10);
        // The first pull-up fails while the server is down. The second, with the server back,
        // still brings page 2.
        offline(() -> pullUp(jobs), () -> !jobs.isRefreshing());
        pullUp(jobs);
        waitFor("page 2", () -> rows(lv) == 11);

        longPress(lv, 0, R.id.tv_cDeliver);
        waitForToast("简历投递成功");
        // Delivering the same job again is answered as already delivered.
        longPress(lv, 0, R.id.tv_cDeliver);
        waitForToast("已经投递过该职位");
        longPress(lv, 0, R.id.tv_cDelete);
        waitFor("cancel", () -> rows(lv) == 10);

        click(c, R.id.tv_cCompany);
        // Runs what the tab switch posted, so the company list exists before it is read.
        idle();
        ListView companies = ((PullToRefreshListView) c.findViewById(R.id.plv_company)).getRefreshableView();
        waitFor("companies", () -> rows(companies) == 2);
        // A company row's dialog hides the deliver button.
        assertEquals(View.GONE, longPress(companies, 1, R.id.tv_cDelete).findViewById(R.id.tv_cDeliver).getVisibility());
        waitFor("cancel", () -> rows(companies) == 1);
    }

    @Test
    public void detFavouritesWhenHostedDeliverCancelAndFollowDetailPage() {
        user(resumeOption());
        for (int id : new int[] {101, 102, 103}) {
            favour("det", id);
        }
        // A bare FragmentActivity hosts the fragment alone, with nothing else on screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DetCollectFragment det = new DetCollectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, det).commitNow();
        ListView lv = det.getView().findViewById(R.id.lv_det);
        waitFor("dets", () -> rows(lv) == 3);

        longPress(lv, 1, R.id.tv_cDeliver);
        // Delivering this row opens that job's external apply page instead of calling the API.
        assertEquals("http://m.jobsite.example/det/apply/102", next().getDataString());
        longPress(lv, 0, R.id.tv_cDeliver);
        waitForToast("简历投递成功");
        longPress(lv, 2, R.id.tv_cDelete);
        waitFor("cancel", () -> rows(lv) == 2);

        // cancelled on the detail page
        lv.performItemClick(null, 0, 0);
        var page = open(DetailWebActivity.class);
        waitFor("status", () -> "已收藏".equals(text(page, R.id.tv_collect)));
        click(page, R.id.ll_collect);
        waitForToast("取消收藏");
        click(page, R.id.iv_back);
        // Returns the closed detail page's result to the host, after which the list shows one row.
        back(page, host);
        assertEquals(1, rows(lv));

        // the last one removed elsewhere: a refresh empties the list
        assertEquals(10000, api("/v1/favorite/cancel", JSON.parseObject("{type:'det',id:102}")).get("status"));
        // The swipe reloads the list from the server, which now holds no favourites.
        swipeDown(det.getView().findViewById(R.id.srl_det));
        waitFor("empty", () -> rows(lv) == 0);
        assertEquals(View.VISIBLE, det.getView().findViewById(R.id.ll_nodata).getVisibility());
    }

    // helpers

    private static View myTab() {
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Runs the tab switch, so the fragment's view is in realtabcontent when it is read.
        idle();
        return main.findViewById(R.id.realtabcontent);
    }

    private void user(JSONObject resume) {
        signIn(newUser("pass123"), "pass123");
        // A resume from the given option is created before any screen loads.
        api("/v1/private/resume/add", resume);
    }

    private VitaeActivity resumeScreen(JSONObject option, String degree) {
        user(option);
        vitae = Robolectric.buildActivity(VitaeActivity.class).setup();
        // The screen is ready once the completion text equals the expected degree.
        waitFor("load", () -> degree.equals(text(vitae.get(), R.id.tv_vDegree)));
        return vitae.get();
    }

    /** Starts what the screen started, the intent through a Parcel as the system does. */
    private <T extends Activity> T open(Class<T> cls) {
        // The last intent the screen started must name the expected class.
        Intent i = next();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, parcel(i));
    }

    /** Hands a closed screen's result (through a Parcel) back to its starter. */
    private void back(Activity from, Activity to) {
        // The editor must have finished. The message adds the latest toast, which tells why it
        // stayed open.
        assertTrue(from.getClass().getSimpleName() + " open: " + toast(), from.isFinishing());
        // The result code and a parcelled copy of the result intent go to the starter, keyed on
        // the editor's own intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), parcel(shadowOf(from).getResultIntent()));
    }

    private static Intent parcel(Intent i) {
        // A screen that set no result intent hands back null.
        if (i == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds to the start of the parcel, so the copy is read from what was just written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Lets Parcelable extras from the app be unmarshalled with the test's class loader.
        copy.setExtrasClassLoader(MyResumeTest.class.getClassLoader());
        return copy;
    }

    /** Confirms an editor; its result goes back once it has closed. */
    private void done(Activity editor, Activity to) {
        drop(editor, R.id.btn_btnButton, to);
    }

    private void drop(Activity editor, int button, Activity to) {
        click(editor, button);
        // Saving can be asynchronous, so the editor is waited on until it finishes.
        waitFor(editor.getClass().getSimpleName() + " closing", editor::isFinishing);
        back(editor, to);
    }

    private <T extends Activity> T edit(ExperienceActivity exp, int row, Class<T> editor) {
        // Taps that row's edit link, which starts the editor opened next.
        row(list(exp, R.id.wlv_experience), row).findViewById(R.id.ll_ceEdit).performClick();
        return open(editor);
    }

    /** Taps the chooser's album row and answers it (request 10) with a real PNG file. */
    private static void pickImage(Activity a) throws IOException {
        // The chooser dialog's album row. Its click starts the GET_CONTENT intent read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDeliver).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(f.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        // Passing the pick intent lets Robolectric match the request code the activity used.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Whether the view shows a loaded picture, not the placeholder art it has while loading or on failure. */
    private static boolean shows(ImageView v, int placeholder) {
        // Bitmaps are compared by reference with the placeholder's bitmap. A drawable that is not
        // a BitmapDrawable counts as not shown.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap()
                != ((BitmapDrawable) v.getContext().getDrawable(placeholder)).getBitmap();
    }

    /** Runs the step while the server is down, as on a lost connection, until its request has failed. */
    private static void offline(Runnable step, BooleanSupplier failed) {
        // Waiting for the failure inside the offline block means the server comes back only after
        // the request has failed.
        offline(() -> {
            step.run();
            waitFor("failed request", failed);
        });
    }

    private static boolean progressGone() {
        // The progress dialog is taken to be the latest dialog shown.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Pulls the list down as a finger does; Robolectric draws no frames, so the spinner's end is played by hand. */
    private static void swipeDown(SwipeRefreshLayout srl) {
        long t = SystemClock.uptimeMillis();
        // Down at y 20, moves to 50, 150 and 400, then up at 400, with events 10 ms apart, in the
        // middle of the layout's width.
        float[] ys = {20, 50, 150, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, srl.getWidth() / 2f, ys[i], 0));
        }
        // The gesture alone must start the refresh before the end is played.
        assertTrue(srl.isRefreshing());
        refresh(srl);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static String rowText(Activity a, int list, int pos) {
        return text(row(list(a, list), pos), R.id.tv_eContent);
    }

    private static int rows(ListView lv) {
        // Counts only data rows: adapter items minus header and footer rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static ListView popupList(int id) {
        // The list in the latest popup window, such as the city or bottom picker.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void pick(int pos) {
        // Taps item pos of the bottom picker popup.
        popupList(R.id.lv_pbBottom).performItemClick(null, pos, pos);
    }

    /** Sets the date or month picker just opened and confirms it. */
    private static void date(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months run from 0, as in DatePickerDialog.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses a data row and taps a button of the dialog it opens. */
    private static View longPress(ListView lv, int row, int button) {
        // Row numbers are data rows, so the header count is added to get the item position.
        int pos = row + lv.getHeaderViewsCount();
        // The listener is called directly and must report the press as handled.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialog.findViewById(button).performClick());
        return dialog;
    }

    private String avatar() {
        return api("/v1/user/getInfo", null).getJSONObject("data").getJSONObject("user").getString("avatar");
    }

    private JSONObject resume() {
        return api("/v1/private/resume", null).getJSONObject("data").getJSONArray("resumes").getJSONObject(0);
    }

    private String ids(String key, String id) {
        // Sorted, so the server's order of entries does not affect the check.
        return resume().getJSONArray(key).stream().map(e -> ((JSONObject) e).getIntValue(id)).sorted().toList().toString();
    }

    private void favour(String type, int id) {
        // get returns the boxed status, which assertEquals compares with 10000 as an Integer.
        assertEquals(10000, api("/v1/favorite/add", JSON.parseObject("{type:'" + type + "',id:" + id + "}")).get("status"));
    }

    private static JSONObject resumeOption() {
        // education_detail is JSON text inside the object. intern_expect_position_type is empty,
        // which the 40% completion and the empty position row depend on.
        return JSON.parseObject("{name:'李同学',male:0,birthday:946684800000,address:'北京-北京',phone:'13900000001',"
                + "email:'li@example.com',education_detail:\"[{edu_id:1,school:'清华大学',major:'数学',stage:'本科',"
                + "start_time:'2020.09',end_time:'2024.06'}]\",intern_expect_cid:1,intern_expect_city:'北京',"
                + "intern_expect_dur_type:2,intern_expect_position:'测试实习生',intern_expect_position_type:'',"
                + "intern_expect_days_type:1,intern_expect_min_payment:50}");
    }
}
