/*
 * Robolectric tests that open the app's activities with the extras each one reads and check that
 * each is resumed and shows a view of its layout. They also check that each adapter binds sample
 * data into a row it renders. The screen test sets up every screen first, waits once, then runs
 * its assertions. It ends by comparing the activity names declared in the manifest with the
 * classes it covered, so a newly declared activity fails the test until it gets a row. Sample
 * beans come from JSON through bean(), lists come from list(), extras are typed by put(), and rows
 * are searched by contains().
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.activity.*;
import com.solnelin.internbird.adapter.*;
import com.solnelin.internbird.bean.*;
import com.solnelin.internbird.help.FastStyleEnum;
import com.solnelin.internbird.home.*;
import com.solnelin.internbird.message.*;
import com.solnelin.internbird.my.*;
import com.solnelin.internbird.widget.PopWindowShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Every screen of the manifest opens with the extras it reads; every adapter row binds a sample item. */
public class ScreensTest extends AppTest {
    /**
     * Shared sample job whose name text is asserted by several adapters (delivery, home, job,
     * collect, message child, school) and which DeliverDetailActivity receives as its "job" extra.
     * Changing its name field breaks all of those checks.
     */
    private final Job job = bean(Job.class, "{jid:1,name:'样本职位',company_name:'样本公司',city:'北京',workdays:4,"
            + "min_payment:150,max_payment:200,channel_type:1,status:1}");
    /**
     * Shared sample experience used both as screen extras (alone and wrapped by list()) and by the
     * experience adapters, which are checked for its name field.
     */
    private final CommonExp exp = bean(CommonExp.class, "{id:1,name:'样本项目',role:'开发',startTime:'2023.01',endTime:'2023.06',content:'<p>做事</p>'}");
    /**
     * Sample education, passed to EduExpEditActivity and checked by the two education adapters
     * through its school field.
     */
    private final Education edu = bean(Education.class, "{edu_id:1,school:'样本大学',major:'计算机',stage:'本科',start_time:'2021.09',end_time:'2025.06'}");
    /**
     * Built with the constructor rather than from JSON. Each skill adapter and skill screen gets
     * it wrapped in a one-item list.
     */
    private final Skill skill = new Skill(1, "样本技能");

    /**
     * Builds one activity per table row, giving each an intent filled from the row's name/value
     * pairs. Waits one shared period, then asserts that each activity is resumed, not finishing
     * and showing its layout. A row whose layout id is missing, or a screen that finishes on bad
     * extras, fails with that activity's simple name as the message.
     */
    @Test
    public void everyScreenResumesWithItsLayout() throws Exception {
        // Runs before any activity is built, so every screen is created after this sign-in with
        // PHONE and PASSWORD.
        signIn(PHONE, PASSWORD);
        City city = bean(City.class, "{city_id:1,city_name:'北京'}");
        // The filter screens take a list of options and a parallel selection array. sel[k] belongs
        // to opts[k], so both must stay the same length (here 2: the first option selected, the
        // second not).
        ArrayList<String> opts = list("不限", "本科");
        boolean[] sel = {true, false};
        // {screen, a view id of its layout (0: its layout has no ids), extra name, value, ...}; "data" is the link.
        Object[][] screens = {
                {OpenScreenActivity.class, R.id.piv_img},
                {MainActivity.class, R.id.realtabcontent},
                {GuideActivity.class, R.id.vf_guide},
                {LocalActivity.class, R.id.wv_local, "is_hide", true},
                {LoginActivity.class, R.id.et_lAccount},
                {RegisterActivity.class, R.id.et_rPhone},
                {ForgetPhoneActivity.class, R.id.et_fpPhone},
                {ForgetEmailActivity.class, R.id.et_feEmail},
                {ForgetPWDActivity.class, R.id.et_fpAccount},
                {ResetPWDActivity.class, R.id.et_rpPwd, "intent_account", PHONE, "intent_code", "123456"},
                {OauthBindActivity.class, R.id.ll_bind_first, "login_type", "qq", "token", "tok", "avatar", "", "nick_name", "样本"},
                {SchemeActivity.class, 0, "data", Uri.parse("internbird://app/job/detail/1")},
                {AccuseActivity.class, R.id.tv_reason, "job_id", 1},
                {AdActivity.class, R.id.wv_aAd, "url", SERVER + "/ad"},
                {CityActivity.class, R.id.tv_cLocationCity, "from", 1},
                {DetailWebActivity.class, R.id.wv_detail_web, "intent_type", 2, "job_id", 101, "is_det", true},
                {InternFilterActivity.class, R.id.wsgv_day_pay, "list_day_pay", opts, "array_day_pay", sel,
                        "list_week_days", opts, "array_week_days", sel, "list_edu", opts, "array_edu", sel},
                {JobDetailOutActivity.class, R.id.wv_job_detail_out, "job_id", 101},
                {JobDetailsActivity.class, R.id.wv_job_detail, "intent_type", 2, "job_id", 1},
                {JobStyleActivity.class, R.id.ll_jsType},
                {SchoolFilterActivity.class, R.id.wsgv_year_pay, "list_year", opts, "array_year_select", sel,
                        "list_edu", opts, "array_edu_select", sel},
                {SearchActivity.class, R.id.actv_sSearch},
                {SearchHotActivity.class, R.id.actv_search},
                {SearchShowActivity.class, R.id.actv_search, "search_hot_key", "Java", "search_city_filter", city},
                {SubActivity.class, R.id.lv_sub, "intent_sub", 12, "intent_sub_array", new String[]{"不限", "本科"}},
                {SubScriptionActivity.class, R.id.ll_nologin},
                {DeliverDetailActivity.class, R.id.ll_ddJob, "job", job},
                {DeliverOutActivity.class, R.id.srl_deliver_out},
                {DeliveryRecordActivity.class, R.id.tv_cTitle},
                {FastDemandActivity.class, R.id.tv_fdWait, "fast_status", 0},
                {JobApplyActivity.class, R.id.tv_mAll, "job_status", 0},
                {SystemNotiActivity.class, R.id.plv_snNoti},
                {VisitRecordActivity.class, R.id.tv_vrTodayCount},
                {AboutBirdActivity.class, R.id.tv_abVersion},
                {AccountActivity.class, R.id.rl_aPhone},
                {AdviceActivity.class, R.id.et_aAdvice},
                {AlterPwdActivity.class, R.id.et_apPwd},
                {BasicEditActivity.class, R.id.et_beName, "intent_basic_info",
                        bean(BasicInfo.class, "{name:'样本',male:1,birthday:946684800000,address:'北京',phone:'13800000000',email:''}")},
                {BindingEmailActivity.class, R.id.et_beEmail},
                {BindingPhoneActivity.class, R.id.et_bpPhone},
                {CollectActivity.class, R.id.tv_cJob},
                {CommonExpEditActivity.class, R.id.et_eeName, "is_exp_add", false, "intent_common_exp", list(exp),
                        "common_exp", exp, "intent_exp", 2},
                {EduExpEditActivity.class, R.id.et_eduName, "is_edu_add", false, "intent_edus", list(edu), "edu", edu},
                {ExpectInternActivity.class, R.id.et_eiJob, "intent_intern",
                        bean(InternExpect.class, "{city_id:1,city:'北京',position:'开发',position_type:'11',min_payment:100,days_type:3,dur_type:3}")},
                {ExperienceActivity.class, R.id.wlv_experience, "exp_style", 2, "intent_project", list(exp)},
                {MessageActivity.class, R.id.tv_mAll},
                {RelationUsActivity.class, R.id.tv_rTitle},
                {SelfDescActivity.class, R.id.et_self_desc, "is_self_add", false, "intent_self", "样本"},
                {SettingActivity.class, R.id.tv_sAccount},
                {SkillActivity.class, R.id.wlv_skill, "is_skill_add", false, "list_skill", list(skill)},
                {SkillEditActivity.class, R.id.et_seContent, "is_skill_add", false, "list_skill", list(skill), "skill", skill},
                {VitaeActivity.class, R.id.tv_vDegree},
                {VitaeJobTypeActivity.class, R.id.lv_vjtLeft},
        };
        // Activities are added in table order, so started.get(n) pairs with screens[n] in the
        // assertion loop below.
        List<Activity> started = new ArrayList<>();
        for (Object[] s : screens) {
            Intent i = new Intent();
            // Name/value pairs start at index 2 and advance by 2. A row with an odd number of
            // cells would read past its end and throw ArrayIndexOutOfBoundsException.
            for (int k = 2; k < s.length; k += 2) {
                put(i, (String) s[k], s[k + 1]);
            }
            // setup() drives the activity through create, start, post-create, resume and visible
            // in one call. The cast is unchecked, so a non-Activity class in column 0 fails only
            // at run time.
            started.add(Robolectric.buildActivity((Class<? extends Activity>) s[0], i).setup().get());
        }
        // One wait shared by all screens: the condition below becomes true only once 2000 ms have
        // passed from this point. Work that every screen began during setup gets that time before
        // any assertion runs.
        long end = System.currentTimeMillis() + 2000;
        // The label names what the delay is for. The lambda itself watches only the clock.
        waitFor("server answers", () -> System.currentTimeMillis() > end);
        for (int n = 0; n < screens.length; n++) {
            Activity a = started.get(n);
            String name = a.getClass().getSimpleName();
            // Queries the lifecycle monitor instead of trusting setup(), so a screen that moved
            // past resumed (for example by starting another screen and pausing) fails here.
            assertEquals(name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a));
            // A screen can still report resumed after calling finish(), so finishing is checked on
            // its own.
            assertFalse(name, a.isFinishing());
            // The R.id constant was autoboxed into the Object table. It is unboxed here, and 0
            // marks a layout without ids.
            int id = (Integer) screens[n][1];
            // With id 0, the only check is that the content root holds exactly one child, meaning
            // setContentView ran once. Otherwise the given id must resolve in the activity's view
            // tree.
            assertTrue(name, id == 0 ? ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 1
                    : a.findViewById(id) != null);
        }
        // The share callback screen has no share app behind it and closes at once.
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
        // TreeSets make the comparison ignore order and collapse duplicates. On failure the
        // assertion message lists both sets sorted, which shows the missing or extra names.
        Set<String> declared = new TreeSet<>(), covered = new TreeSet<>();
        // GET_ACTIVITIES fills the activities array with the manifest entries. Their names are
        // fully qualified class names, which is what Class.getName returns below.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        for (Object[] s : screens) {
            covered.add(((Class<?>) s[0]).getName());
        }
        // WBShareActivity is not in the table because it finishes during setup and cannot meet the
        // resumed checks, but it still counts as covered.
        covered.add(WBShareActivity.class.getName());
        // Fails when the manifest declares an activity with no table row, or when the table lists
        // a class the manifest lacks.
        assertEquals(declared, covered);
    }

    /**
     * Renders row 0 of each adapter and asserts that the sample text appears in a visible TextView
     * of that row or of a list inside it. Expandable adapters are called through their group and
     * child view methods. The test ends with two pager adapters: the banner page's click and the
     * message pager's fragment hosting.
     */
    @Test
    public void everyAdapterRowBindsASampleItem() {
        // A FragmentActivity is needed both as the context for the adapters and for
        // getSupportFragmentManager in the message pager check.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Company company = bean(Company.class, "{name:'样本公司',type:'互联网'}");
        List<JobType> types = JSON.parseArray("[{parent_type_name:'样本大类',sub_types:[{group_name:'样本小类',"
                + "group_values:[{sub_type_name:'样本方向'}]}]}]", JobType.class);
        List<Province> provinces = JSON.parseArray("[{province_name:'样本省',list_city:[{city_name:'样本市'}]}]", Province.class);

        shows(new AdviceSeekBarAdapter(a), "视觉满意度");
        AutoCompleteSearchAdapter auto = new AutoCompleteSearchAdapter(a);
        auto.setAutoList(list("样本词"));
        shows(auto, "样本词");
        shows(new BasicAdapter(a, bean(BasicInfo.class, "{name:'样本人',male:1}")), "样本人");
        // CityElvAdapter exposes group and child views rather than the Adapter interface, so the
        // View overload of shows is used. A FrameLayout stands in for the parent and no view is
        // recycled.
        CityElvAdapter cities = new CityElvAdapter(a, JSON.parseArray("[{str:'B',city_list:[{city_name:'样本市'}]}]", CityHelper.class));
        shows(cities.getGroupView(0, true, null, new FrameLayout(a)), "B");
        shows(cities.getChildView(0, 0, true, null, new FrameLayout(a)), "样本市");
        CollectCompanyAdapter collect = new CollectCompanyAdapter(a);
        collect.setCompanyList(list(company));
        shows(collect, "样本公司");
        shows(new CommonExpAdapter(a, list(exp), 2), "样本项目");
        CommonRadioAdapter radio = new CommonRadioAdapter(a);
        radio.setRadioList(list("样本项"));
        // The selection array parallels the radio list: one entry per item.
        radio.setSelectArray(new boolean[]{true});
        shows(radio, "样本项");
        CompanyAdapter companies = new CompanyAdapter(a);
        companies.setCompanyList(list(company));
        shows(companies, "样本公司");
        DeliverDetailAdapter detail = new DeliverDetailAdapter(a, 1);
        detail.setDeliverData(list(bean(DeliverDetail.class, "{content:'样本进度'}")));
        shows(detail, "样本进度");
        DeliverOutAdapter out = new DeliverOutAdapter(a);
        out.setDeliverList(list(job));
        shows(out, "样本职位");
        // Asks for child 1 of group 0 and checks that the school name appears there, with a single
        // education in the list.
        shows(new EduLVAdapter(a, list(edu)).getChildView(0, 1, false, null, new FrameLayout(a)), "样本大学");
        shows(new EducationAdapter(a, list(edu)), "样本大学");
        shows(new ExpectAdapter(a, bean(InternExpect.class, "{position:'样本岗位'}")), "样本岗位");
        FastCommonAdapter fast = new FastCommonAdapter(a, FastStyleEnum.FAST_WAIT);
        fast.setInviteList(list(bean(Invite.class, "{job_name:'样本邀约',channel_type:1}")));
        shows(fast, "样本邀约");
        HomeAdapter home = new HomeAdapter(a, "job");
        home.setJobList(list(job));
        shows(home, "样本职位");
        shows(new InternExpAdapter(a, list(exp)), "样本项目");
        JobAdapter jobs = new JobAdapter(a);
        jobs.setJobList(list(job));
        shows(jobs, "样本职位");
        JobCollectAdapter jobCollect = new JobCollectAdapter(a);
        jobCollect.setJobList(list(job));
        shows(jobCollect, "样本职位");
        shows(new JobStyleAdapter(a, types), "样本大类");
        JobStyleLeftAdapter left = new JobStyleLeftAdapter(a);
        // The 0 selects the first top-level type, whose subgroup name is then expected in row 0.
        // The right adapter gets indexes 0 and 0 to reach the first value of the first subgroup.
        left.setLeftList(0, types);
        shows(left, "样本小类");
        JobStyleRightAdapter right = new JobStyleRightAdapter(a);
        right.setRightList(0, 0, types);
        shows(right, "样本方向");
        MessageAdapter message = new MessageAdapter(a);
        message.setMessageNum(list(bean(Msg.class, "{count:1,msg:'样本消息'}")));
        shows(message, "样本消息");
        MessageChildAdapter child = new MessageChildAdapter(a);
        child.setMessageList(list(job));
        shows(child, "样本职位");
        PlaceCityAdapter placeCity = new PlaceCityAdapter(a);
        placeCity.setCityList(provinces, 0);
        shows(placeCity, "样本市");
        PlaceProvinceAdapter province = new PlaceProvinceAdapter(a);
        province.setProvinceList(provinces, 0);
        shows(province, "样本省");
        shows(new ProjectExpAdapter(a, list(exp)), "样本项目");
        shows(new RecommendAdapter(a, list("样本热词")), "样本热词");
        SchoolAdapter school = new SchoolAdapter(a);
        school.setSchoolList(list(job));
        shows(school, "样本职位");
        shows(new SchoolExpAdapter(a, list(exp)), "样本项目");
        SearchHistoryAdapter history = new SearchHistoryAdapter(a);
        history.setHistoryList(list("样本记录"));
        shows(history, "样本记录");
        shows(new SearchPopAdapter(a, list("样本条件")), "样本条件");
        shows(new SkillAdapter(a, list(skill)), "样本技能");
        shows(new SubAdapter(a, new String[]{"样本选项"}), "样本选项");
        SystemNotiAdapter noti = new SystemNotiAdapter(a);
        noti.setSystemNoti(list(bean(SystemNoti.class, "{type_id:5,desc:'样本通知'}")));
        shows(noti, "样本通知");
        VisitRecordAdapter visit = new VisitRecordAdapter(a);
        visit.setVisitList(list(bean(VisitorRecent.class, "{name:'样本访客',count:2}")));
        shows(visit, "样本访客");
        VitaeJobTypeLeftAdapter vLeft = new VitaeJobTypeLeftAdapter(a);
        vLeft.setLeftData(types);
        shows(vLeft, "样本大类");
        VitaeJobTypeRightAdapter vRight = new VitaeJobTypeRightAdapter(a);
        vRight.setRightData(types, 0);
        shows(vRight, "样本小类");
        shows(new VitaeSkillAdapter(a, list(skill)), "样本技能");
        // The share popup builds its own grid adapter. Row 0 of that adapter must carry the
        // share-target label asserted here.
        shows(((GridView) new PopWindowShare(a).getContentView().findViewById(R.id.gv_share)).getAdapter(), "微信好友");

        // Pagers: the home banner page opens the advertised job; the message pages host their fragments.
        FrameLayout banner = new FrameLayout(a);
        // instantiateItem places the page's ImageView into the banner container, so the clicked
        // view is child 0. The ad's URL ends in /job/detail/7, and the assertion expects that 7 as
        // the job_id extra of the screen the click opens.
        new HomeVpAdapter(a, list(new ImageView(a)), list(bean(Ads.class, "{type_id:2,title:'t',url:'http://h/job/detail/7'}")))
                .instantiateItem(banner, 0);
        banner.getChildAt(0).performClick();
        assertEquals(7, next().getIntExtra("job_id", 0));
        // The pager needs an id and must sit in the activity's view tree. The fragment transaction
        // attaches the page to the container by that id, and an unattached container with no id
        // would leave the fragment unplaced.
        ViewPager pager = new ViewPager(a);
        pager.setId(View.generateViewId());
        a.setContentView(pager);
        Fragment page = new Fragment();
        MessagePaperAdapter pages = new MessagePaperAdapter(a.getSupportFragmentManager(), list(page));
        pages.instantiateItem(pager, 0);
        // The assertion relies on finishUpdate completing the pending fragment transaction that
        // instantiateItem began. Without it, isAdded would still be false.
        pages.finishUpdate(pager);
        assertTrue(page.isAdded());
    }

    /**
     * Passes a null convertView so the adapter must build a fresh row for position 0. The parent
     * FrameLayout uses the application context, so the row does not depend on an activity.
     */
    private static void shows(Adapter adapter, String text) {
        shows(adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())), text);
    }

    /** Some shown TextView of the row (or of a list inside it) holds the text. */
    private static void shows(View row, String text) {
        // The expected text doubles as the failure message, so a failing adapter is identified by
        // the text it did not show.
        assertTrue(text, contains(row, text));
    }

    /**
     * Searches depth-first and stops at the first match. Any view that is not VISIBLE hides its
     * whole subtree, even when the text is inside it. AdapterView is tested before the general
     * ViewGroup branch because its children may not have been laid out yet. Instead, every adapter
     * row is built with the AdapterView as parent and searched. Text matches by substring, so
     * "样本职位" would also match a longer string containing it.
     */
    private static boolean contains(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < ad.getCount(); i++) {
                if (contains(ad.getView(i, null, (ViewGroup) v), text)) {
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The order of the checks matters. Uri is Parcelable and String[] is Serializable, so both
     * must be caught before the Parcelable and Serializable branches. A Uri becomes the intent's
     * data under no key, which is why the table uses "data" only as a label. Integer and Boolean
     * are unboxed so that getIntExtra and getBooleanExtra find primitive extras. Any other value
     * must be Serializable, as ArrayList and the sample beans are here; otherwise the final cast
     * throws ClassCastException.
     */
    private static void put(Intent i, String key, Object v) {
        if (v instanceof Uri) {
            i.setData((Uri) v);
        } else if (v instanceof Integer) {
            i.putExtra(key, (int) (Integer) v);
        } else if (v instanceof Boolean) {
            i.putExtra(key, (boolean) (Boolean) v);
        } else if (v instanceof String) {
            i.putExtra(key, (String) v);
        } else if (v instanceof String[]) {
            i.putExtra(key, (String[]) v);
        } else if (v instanceof boolean[]) {
            i.putExtra(key, (boolean[]) v);
        } else if (v instanceof Parcelable) {
            i.putExtra(key, (Parcelable) v);
        } else {
            i.putExtra(key, (Serializable) v);
        }
    }

    /**
     * The sample JSON uses unquoted keys and single-quoted strings, which relies on fastjson's
     * default lenient parsing. Fields missing from the JSON keep the bean's default values.
     */
    private static <T> T bean(Class<T> c, String json) {
        return JSON.parseObject(json, c);
    }

    /**
     * Copies into a real ArrayList, not the fixed-size view from Arrays.asList. Code that adds to
     * or removes from the list therefore works, and put's Serializable branch accepts it.
     */
    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
