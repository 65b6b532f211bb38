package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.home.InternFilterActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.home.JobStyleActivity;
import com.solnelin.internbird.home.SchoolFilterActivity;
import com.solnelin.internbird.home.SearchActivity;
import com.solnelin.internbird.home.SearchHotActivity;
import com.solnelin.internbird.home.SearchShowActivity;
import com.solnelin.internbird.home.SubActivity;
import com.solnelin.internbird.home.SubScriptionActivity;
import com.solnelin.internbird.util.FileMeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs C1-C6: the home tab, the city picker, both searches, the subscription and the ad page. */
public class HomeSearchTest extends AppTest {

    // ------------------------------------------------------------------ C1 home, C2 city picker

    @Test
    public void homeListsJobsPagesByCityAndOpensWhatIsTapped() {
        MainActivity main = start(MainActivity.class);
        View home = main.getSupportFragmentManager().findFragmentByTag("Tab1").getView();
        PullToRefreshListView plv = (PullToRefreshListView) home.findViewById(R.id.plv_hJob);
        ListView lv = plv.getRefreshableView();
        waitFor("home list and banner", () -> lv.getHeaderViewsCount() == 2 && rows(lv, R.id.tv_ahName).size() == 10);
        assertEquals("Java开发实习生", rows(lv, R.id.tv_ahName).get(0));

        // The banner: each ad opens what it names (job 1, company 1, a page with its title).
        lv.setSelection(0);
        ViewPager vp = (ViewPager) home.findViewById(R.id.vp_hViewPaper);
        for (int i = 0; i < 3; i++) {
            vp.setCurrentItem(vp.getCurrentItem() + (i == 0 ? 0 : 1), false);
            layout();
            for (int c = 0; c < vp.getChildCount(); c++) {
                if (vp.getChildAt(c).getLeft() == vp.getScrollX()) {
                    vp.getChildAt(c).performClick();
                }
            }
            Intent ad = next();
            assertEquals(JobDetailsActivity.class.getName(), ad.getComponent().getClassName());
            assertEquals(new int[] {2, 1, 3}[i], ad.getIntExtra("intent_type", 0));
            assertEquals(i == 0 ? 1 : 0, ad.getIntExtra("job_id", 0));
            assertEquals(i == 1 ? 1 : 0, ad.getIntExtra("company_id", 0));
            assertEquals(i == 2 ? "暑期实习专题" : null, ad.getStringExtra("banner_title"));
        }
        tap(home, "Android开发实习生");
        Intent row = next();
        assertEquals(JobDetailsActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(2, row.getIntExtra("job_id", 0));
        assertTrue(home.findViewById(R.id.ll_hSubscription).performClick());
        assertNext(SubScriptionActivity.class);
        assertTrue(home.findViewById(R.id.ll_fSearch).performClick());
        assertNext(SearchActivity.class);

        // Pull up: a second full page, then nothing more.
        assertEquals(PullToRefreshBase.Mode.BOTH, plv.getMode());
        pull(plv, false);
        waitFor("page 2", () -> rows(lv, R.id.tv_ahName).size() == 20);
        pull(plv, false);
        waitForToast("没有更多数据");
        assertEquals(20, rows(lv, R.id.tv_ahName).size());

        // A city from the picker: its jobs only, also after a pull down.
        assertTrue(home.findViewById(R.id.tv_hCity).performClick());
        pickCity(main, "上海");
        assertEquals("上海", text(home, R.id.tv_hCity));
        waitFor("上海 jobs", () -> rows(lv, R.id.tv_ahCity).equals(Collections.nCopies(4, "上海")));
        pull(plv, true);
        waitFor("refreshed", () -> lv.getHeaderViewsCount() == 2 && rows(lv, R.id.tv_ahCity).size() == 4);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, plv.getMode());
    }

    @Test
    public void cityPickerListsHotAndLetterGroupsAndSaysWhenThereIsNoFix() {
        CityActivity city = start(CityActivity.class);
        View root = city.getWindow().getDecorView();
        waitFor("city groups", () -> shown(root, "热门城市") && shown(root, "苏州"));
        assertEquals("定位失败", text(city, R.id.tv_cLocationCity));
        assertTrue(city.findViewById(R.id.tv_cLocationCity).performClick());
        waitForToast("不可点击");
        assertTrue(!city.isFinishing());
        List<String> groups = new ArrayList<>();
        for (String g : new String[] {"热门城市", "B", "C", "D", "G", "H", "J", "M", "N", "Q", "S", "T", "W", "X", "Y"}) {
            if (shown(root, g)) {
                groups.add(g);
            }
        }
        assertEquals(15, groups.size());
        tap(root, "苏州");
        City picked = (City) shadowOf(city).getResultIntent().getSerializableExtra("intent_city");
        assertEquals(10, shadowOf(city).getResultCode());
        assertEquals(10, picked.getCity_id());
        assertEquals("苏州", picked.getCity_name());
        assertTrue(city.isFinishing());
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void cityPickerReturnsTheLocatedCity() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityActivity city = start(CityActivity.class);
        waitFor("cities", () -> shown(city.getWindow().getDecorView(), "苏州"));
        assertEquals("上海", text(city, R.id.tv_cLocationCity));
        assertTrue(city.findViewById(R.id.tv_cLocationCity).performClick());
        City located = (City) shadowOf(city).getResultIntent().getSerializableExtra("intent_city");
        assertEquals(2, located.getCity_id());
        assertEquals("上海", located.getCity_name());
    }

    /** The device's geocoder: every fix lies in 上海市. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("上海市");
            return Arrays.asList(a);
        }
    }

    // ------------------------------------------------------------------ C3 SearchActivity

    @Test
    public void searchActivityKeepsThreeHistoryEntriesAndSearchesThemFromPageOne() {
        prefs.setPreferenceString("search_history", "Python,数据实习生,Java,");
        SearchActivity s = start(SearchActivity.class);
        View root = s.getWindow().getDecorView();
        ListView history = (ListView) s.findViewById(R.id.wslv_sHistory);
        PullToRefreshListView plv = (PullToRefreshListView) s.findViewById(R.id.lv_sJob);
        ListView jobs = plv.getRefreshableView();
        waitFor("hot words", () -> shown(root, "Android"));
        assertEquals(Arrays.asList("Python", "数据实习生", "Java"), rows(history, R.id.tv_shName));

        imeSearch(s, R.id.actv_sSearch, "实习生");
        waitFor("results", () -> rows(jobs, R.id.tv_ahName).size() == 10);
        assertEquals("实习生,Python,数据实习生,", prefs.getPreferenceString("search_history", ""));
        // The row shown as "Java" is the one deleted, though the stored history has moved on.
        rowOf(root, "Java").findViewById(R.id.ll_shClear).performClick();
        assertEquals(Arrays.asList("实习生", "Python", "数据实习生"), rows(history, R.id.tv_shName));
        pull(plv, false);
        waitFor("page 2", () -> rows(jobs, R.id.tv_ahName).size() == 20);
        tap(root, "Python");
        waitFor("Python from page 1", () -> rows(jobs, R.id.tv_ahName).equals(Arrays.asList("Python数据实习生")));
        assertEquals("Python,实习生,数据实习生,", prefs.getPreferenceString("search_history", ""));
    }

    @Test
    public void searchActivityHotWordClearAllAndFourFiltersNarrowTheResults() {
        prefs.setPreferenceString("search_history", "Java,");
        SearchActivity s = start(SearchActivity.class);
        View root = s.getWindow().getDecorView();
        ListView jobs = ((PullToRefreshListView) s.findViewById(R.id.lv_sJob)).getRefreshableView();
        waitFor("hot words", () -> shown(root, "测试"));
        click(s, R.id.btn_sClear);
        assertEquals("", prefs.getPreferenceString("search_history", "x"));
        assertEquals(View.GONE, s.findViewById(R.id.wslv_sHistory).getVisibility());
        tap(root, "测试");
        waitFor("hot word results", () -> rows(jobs, R.id.tv_ahName).equals(Arrays.asList("测试实习生", "自动化测试实习生")));
        assertEquals("测试,", prefs.getPreferenceString("search_history", ""));

        type(s, R.id.actv_sSearch, "实习生");
        filter(root, "日薪", "100-200");
        waitFor("pay 100-200", () -> rows(jobs, R.id.tv_ahName).size() == 9);
        filter(root, "学历", "本科");
        waitFor("本科", () -> rows(jobs, R.id.tv_ahName).size() == 8);
        filter(root, "每周天数", "4天");
        waitFor("4 days", () -> rows(jobs, R.id.tv_ahName).equals(
                Arrays.asList("Java开发实习生", "Android开发实习生", "UI设计实习生", "iOS开发实习生")));
        tap(root, "职位类别");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("job types", () -> shown(pop, "技术"));
        tap(pop, "技术");
        tap(pop, "前端开发");
        tap(pop, "Android");
        waitFor("job type", () -> rows(jobs, R.id.tv_ahName).equals(Arrays.asList("Android开发实习生")));
        assertEquals("Android", text(s, R.id.actv_sSearch));
        tap(root, "Android开发实习生");
        Intent detail = next();
        assertEquals(JobDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("job_id", 0));
    }

    // ------------------------------------------------------------------ C4 SearchHotActivity, SearchShowActivity

    @Test
    public void searchHotKeepsHotWordsForTwoHours() {
        FileMeUtil.fileSave(RuntimeEnvironment.getApplication(), "file_hot_word", "{\"hotWords\":[\"旧热词\"]}");
        prefs.setPreferenceLong("share_hot_word_time", System.currentTimeMillis() - 110 * 60000);
        View fresh = start(SearchHotActivity.class).getWindow().getDecorView();
        assertTrue(shown(fresh, "旧热词"));
        prefs.setPreferenceLong("share_hot_word_time", System.currentTimeMillis() - 130 * 60000);
        View stale = start(SearchHotActivity.class).getWindow().getDecorView();
        waitFor("hot words from the server", () -> shown(stale, "Java"));
        assertTrue(!shown(stale, "旧热词"));
    }

    @Test
    public void searchHotOpensSearchShowWhoseTabsPageFilterAndOpenRows() {
        prefs.setPreferenceString("search_history", "星河科技,数据实习生,Java,");
        SearchHotActivity hot = start(SearchHotActivity.class);
        type(hot, R.id.actv_search, "Java");
        AutoCompleteTextView box = (AutoCompleteTextView) hot.findViewById(R.id.actv_search);
        waitFor("suggestions", () -> suggestions(box).equals(Arrays.asList("Java开发实习生", "Java开发工程师（校招）")));
        imeSearch(hot, R.id.actv_search, "实习生");
        assertEquals("实习生,星河科技,数据实习生,", prefs.getPreferenceString("search_history", ""));
        Intent started = next();
        assertEquals("实习生", started.getStringExtra("search_hot_key"));
        assertEquals("全国", ((City) started.getSerializableExtra("search_city_filter")).getCity_name());
        assertTrue(hot.isFinishing());

        SearchShowActivity show = start(SearchShowActivity.class, started);
        ListView intern = (ListView) show.findViewById(R.id.lv_intern_job);
        waitFor("intern page 1", () -> rows(intern, R.id.tv_ahName).size() == 10);
        scrollToEnd(intern);
        waitFor("intern page 2", () -> rows(intern, R.id.tv_ahName).size() == 20);
        scrollToEnd(intern);
        waitFor("intern page 3", () -> rows(intern, R.id.tv_ahName).size() == 23 && intern.getFooterViewsCount() == 0);
        intern.setSelection(0);
        tap(intern, "数据分析实习生");
        assertDetail(next(), 2, "job_id", 101, true);

        imeSearch(show, R.id.actv_search, "科技");
        assertEquals("科技,实习生,星河科技,", prefs.getPreferenceString("search_history", ""));
        waitFor("科技 in every tab", () -> rows(intern, R.id.tv_ahName).size() == 5
                && rows((ListView) show.findViewById(R.id.lv_company), R.id.tv_cName).equals(Arrays.asList("星河科技")));
        click(show, R.id.tv_company);
        tap(show.findViewById(R.id.lv_company), "星河科技");
        assertDetail(next(), 1, "company_id", 1, false);
        click(show, R.id.tv_intern);
        tapFilterOf(intern);
        Intent f = next();
        InternFilterActivity internFilter = start(InternFilterActivity.class, f);
        View fr = internFilter.getWindow().getDecorView();
        tap(fr, "100-200");
        tap(fr, "4天");
        tap(fr, "本科");
        click(internFilter, R.id.btn_keep);
        giveBack(show, f, internFilter);
        waitFor("filtered", () -> rows(intern, R.id.tv_ahName).equals(Arrays.asList("Java开发实习生", "Android开发实习生")));

        imeSearch(show, R.id.actv_search, "校招");
        ListView school = (ListView) show.findViewById(R.id.lv_school_job);
        waitFor("campus jobs", () -> rows(school, R.id.tv_job).size() == 6);
        click(show, R.id.tv_school);
        tapFilterOf(school);
        f = next();
        SchoolFilterActivity schoolFilter = start(SchoolFilterActivity.class, f);
        tap(schoolFilter.getWindow().getDecorView(), "10万-20万");
        tap(schoolFilter.getWindow().getDecorView(), "本科");
        click(schoolFilter, R.id.btn_keep);
        giveBack(show, f, schoolFilter);
        waitFor("campus filtered", () -> rows(school, R.id.tv_job).equals(Arrays.asList("Java开发工程师（校招）", "软件工程师（校招）")));
        tap(school, "Java开发工程师（校招）");
        assertDetail(next(), 2, "job_id", 21, false);
    }

    // ------------------------------------------------------------------ C5 SubScriptionActivity

    @Test
    public void subscriptionNeedsLoginThenSavesAndReadsBackTheChoices() {
        SubScriptionActivity guest = start(SubScriptionActivity.class);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_nologin).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_sSubSelect).getVisibility());
        click(guest, R.id.tv_nlGoLogin);
        assertNext(LoginActivity.class);

        signIn(newUser("abc123"), "abc123");
        SubScriptionActivity sub = start(SubScriptionActivity.class);
        View root = sub.getWindow().getDecorView();
        waitFor("the empty form", () -> sub.findViewById(R.id.ll_sSubSelect).getVisibility() == View.VISIBLE);
        click(sub, R.id.ll_sFinish);
        waitForToast("请选择职位类别");
        click(sub, R.id.rl_sJobStyle);
        Intent started = next();
        JobStyleActivity style = start(JobStyleActivity.class, started);
        View sr = style.getWindow().getDecorView();
        waitFor("job types", () -> shown(sr, "技术"));
        tap(sr, "技术");
        tap(sr, "前端开发");
        tap(sr, "Android");
        giveBack(sub, started, style);
        click(sub, R.id.rl_sCity);
        pickCity(sub, "北京");
        choose(sub, R.id.rl_sEdu, "本科");
        choose(sub, R.id.rl_sWeekDays, "4天");
        assertEquals("Android", text(sub, R.id.tv_sJobStyle).trim());
        assertEquals("北京", text(sub, R.id.tv_sCity).trim());
        ListView jobs = ((PullToRefreshListView) sub.findViewById(R.id.plv_sSubContent)).getRefreshableView();
        click(sub, R.id.ll_sFinish);
        // Pay 不限 comes back as 不限: the one matching job.
        waitFor("subscribed jobs", () -> rows(jobs, R.id.tv_ahName).equals(Arrays.asList("Android开发实习生")));
        tap(root, "Android开发实习生");
        Intent detail = next();
        assertEquals(JobDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("job_id", 0));

        // A new subscription with pay 0-50 comes back as 0-50: nothing matches.
        click(sub, R.id.btn_btnButton);
        choose(sub, R.id.rl_sDayPay, "0-50");
        click(sub, R.id.ll_sFinish);
        waitFor("no jobs", () -> sub.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关订阅职位", text(sub, R.id.tv_ndNotice));
        SubScriptionActivity again = start(SubScriptionActivity.class);
        waitFor("read back", () -> again.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ C6 AdActivity

    @Test
    public void adPageLoadsItsUrlAndOpensJobDetAndCompanyLinks() {
        String url = SERVER + "/topic/summer";
        AdActivity ad = start(AdActivity.class, new Intent().putExtra("url", url));
        WebView wv = (WebView) ad.findViewById(R.id.wv_aAd);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/job/detail/3?from=ad"));
        assertDetail(next(), 2, "job_id", 3, false);
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/det/detail/102?from=ad"));
        assertDetail(next(), 2, "job_id", 102, true);
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/company/detail/4?from=ad"));
        assertDetail(next(), 1, "company_id", 4, false);
        assertTrue(client.shouldOverrideUrlLoading(wv, SERVER + "/topic/guide"));
        assertEquals(null, next());
        assertEquals(SERVER + "/topic/guide", shadowOf(wv).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the CityActivity the caller has just started, taps the city and hands its result back. */
    private static void pickCity(Activity caller, String name) {
        Intent started = next();
        assertEquals(CityActivity.class.getName(), started.getComponent().getClassName());
        CityActivity city = start(CityActivity.class, started);
        waitFor("city " + name, () -> shown(city.getWindow().getDecorView(), name));
        tap(city.getWindow().getDecorView(), name);
        giveBack(caller, started, city);
    }

    /** The screen started for a result has closed: its caller receives what it set. */
    private static void giveBack(Activity caller, Intent started, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void assertDetail(Intent i, int type, String idKey, int id, boolean det) {
        assertEquals(DetailWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getIntExtra("intent_type", 0));
        assertEquals(id, i.getIntExtra(idKey, 0));
        assertEquals(det, i.getBooleanExtra("is_det", false));
    }

    /** The keyboard's search key on a search box holding the text. */
    private static void imeSearch(Activity a, int id, String text) {
        TextView box = (TextView) a.findViewById(id);
        box.requestFocus();
        shadowOf(a).setCurrentFocus(box);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        layout();
    }

    /** One drop-down filter of the search list: its header, then the choice in the pop-up. */
    private static void filter(View root, String header, String choice) {
        tap(root, header);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), choice);
    }

    /** One SubActivity choice for a subscription field. */
    private static void choose(Activity caller, int field, String choice) {
        click(caller, field);
        Intent started = next();
        SubActivity list = start(SubActivity.class, started);
        tap(list.getWindow().getDecorView(), choice);
        giveBack(caller, started, list);
    }

    /** The filter icon of the tab page holding this list. */
    private static void tapFilterOf(View list) {
        assertTrue(((View) list.getParent().getParent()).findViewById(R.id.iv_filter).performClick());
    }

    /** Scrolls the list to its last row (and the loading footer under it) and lets it come to rest there. */
    private static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        layout();
        ((AbsListView.OnScrollListener) field(AbsListView.class, "mOnScrollListener", lv))
                .onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Object field(Class<?> cls, String name, Object o) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the search box's drop-down offers (its adapter has no list before the first answer). */
    private static List<Object> suggestions(AutoCompleteTextView box) {
        List<Object> out = new ArrayList<>();
        try {
            for (int i = 0; i < box.getAdapter().getCount(); i++) {
                out.add(box.getAdapter().getItem(i));
            }
        } catch (NullPointerException noListYet) {
            out.clear();
        }
        return out;
    }

    /** The list row showing the text. */
    private static View rowOf(View root, String text) {
        layout();
        View v = find(root, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Lets the main looper draw a frame, so lists and pagers lay out their rows. */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean shown(View root, String text) {
        layout();
        return find(root, text) != null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text as a finger would: the click listener it sits in, or the list row it belongs to. */
    private static void tap(View root, String text) {
        layout();
        View v = find(root, text);
        assertTrue("nothing shows " + text, v != null);
        while (!v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                assertTrue(list.performItemClick(v, pos, list.getItemIdAtPosition(pos)));
                layout();
                return;
            }
            v = (View) parent;
        }
        v.performClick();
        layout();
    }

    /** The text of each row of the list (header and footer rows have no such view). */
    private static List<String> rows(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = (TextView) a.getView(i, null, (ViewGroup) list).findViewById(textId);
            if (t != null) {
                out.add(t.getText().toString().trim());
            }
        }
        return out;
    }

    /** The pull gesture's end: the list's refresh listener hears a pull down or a pull up. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView plv, boolean down) {
        PullToRefreshBase.OnRefreshListener2<ListView> l =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field(PullToRefreshBase.class, "mOnRefreshListener2", plv);
        if (down) {
            l.onPullDownToRefresh(plv);
        } else {
            l.onPullUpToRefresh(plv);
        }
    }
}
