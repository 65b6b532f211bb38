/*
 * Drives the home tab, the city picker, both search screens, the subscription screen and the ad
 * page against the in-process server. Views are found by the text they show (find, shown, tap),
 * and list rows are read by building them through the adapter (rows, names). Robolectric draws no
 * frames and flings nothing, so pull and come-to-rest listeners are fetched by reflection and
 * called by hand (pull, comeToRest), and layout idles the main looper so lists and pagers place
 * their rows. A screen started for a result is played by answer, which starts the next started
 * intent, taps through it and hands its result back to the caller. Counting app log lines by tag
 * with logs is how tests notice that an answer, or an error, has arrived when the screen shows
 * nothing of it.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.home.InternFilterActivity;
import com.solnelin.internbird.home.JobStyleActivity;
import com.solnelin.internbird.home.SchoolFilterActivity;
import com.solnelin.internbird.home.SearchActivity;
import com.solnelin.internbird.home.SearchHotActivity;
import com.solnelin.internbird.home.SearchShowActivity;
import com.solnelin.internbird.home.SubActivity;
import com.solnelin.internbird.home.SubScriptionActivity;
import com.solnelin.internbird.util.FileMeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs C1-C6: the home tab, the city picker, both searches, the subscription and the ad page. */
public class HomeSearchTest extends AppTest {

    // C1 home, C2 city picker

    @Test
    public void homeListsJobsPagesByCityAndOpensWhatIsTapped() {
        // start runs the whole lifecycle up to resumed, so the home tab's first requests are
        // already out.
        MainActivity main = start(MainActivity.class);
        // The home tab is the fragment tagged Tab1.
        View home = main.getSupportFragmentManager().findFragmentByTag("Tab1").getView();
        PullToRefreshListView plv = (PullToRefreshListView) home.findViewById(R.id.plv_hJob);
        ListView lv = plv.getRefreshableView();
        // Two header rows once the banner has come, and a first page of ten jobs.
        waitFor("home list and banner", () -> lv.getHeaderViewsCount() == 2 && names(lv).size() == 10);
        assertEquals("Java开发实习生", names(lv).get(0));

        // The banner: each ad opens what it names (job 1, company 1, a page with its title).
        lv.setSelection(0);
        // The banner is a ViewPager among the list's header rows.
        ViewPager vp = (ViewPager) home.findViewById(R.id.vp_hViewPaper);
        List<String> ads = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The first pass stays on the current item, each later one moves one item on; false
            // skips the smooth scroll.
            vp.setCurrentItem(vp.getCurrentItem() + (i == 0 ? 0 : 1), false);
            // The pager places its children only when laid out.
            layout();
            for (int c = 0; c < vp.getChildCount(); c++) {
                // The child whose left edge equals the scroll offset is the page on screen, and
                // only that one is clicked.
                if (vp.getChildAt(c).getLeft() == vp.getScrollX()) {
                    vp.getChildAt(c).performClick();
                }
            }
            // Each click must have started exactly one activity.
            Intent ad = next();
            ads.add(opened(ad) + " " + ad.getStringExtra("banner_title"));
        }
        // Formatted by opened plus banner_title: ad one opens job 1 (type 2), ad two company 1
        // (type 1), ad three type 3 with a title and no ids.
        assertEquals(asList("JobDetailsActivity 2 1 0 false null", "JobDetailsActivity 1 0 1 false null",
                "JobDetailsActivity 3 0 0 false 暑期实习专题"), ads);
        tap(home, "Android开发实习生");
        assertEquals("JobDetailsActivity 2 2 0 false", opened(next()));
        assertTrue(home.findViewById(R.id.ll_hSubscription).performClick());
        assertNext(SubScriptionActivity.class);
        assertTrue(home.findViewById(R.id.ll_fSearch).performClick());
        assertNext(SearchActivity.class);

        // Pull up: a second full page, then nothing more.
        assertEquals(PullToRefreshBase.Mode.BOTH, plv.getMode());
        // The first pull up loads page 2, making 20 rows.
        pull(plv, false);
        waitFor("page 2", () -> names(lv).size() == 20);
        // The server has no page 3, so the next pull up only toasts and the list stays at 20.
        pull(plv, false);
        waitForToast("没有更多数据");
        assertEquals(20, names(lv).size());

        // A city from the picker: its jobs only, also after a pull down.
        assertTrue(home.findViewById(R.id.tv_hCity).performClick());
        // Plays the city picker, tapping 上海, and hands its result to the main screen.
        answer(main, CityActivity.class, "上海");
        assertEquals("上海", text(home, R.id.tv_hCity));
        // A pull down before the banner has come: still one banner when both answers are in.
        pull(plv, true);
        // nCopies checks every row, so four rows and all of them in 上海.
        waitFor("上海 jobs", () -> rows(lv, R.id.tv_ahCity).equals(Collections.nCopies(4, "上海")));
        // Lets the banner's answer in too before counting headers.
        settle();
        // Still two headers: the banner was not added twice.
        assertEquals(2, lv.getHeaderViewsCount());
        // After choosing a city only pull down stays on.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, plv.getMode());
    }

    @Test
    public void homeOpensTheTappedJobWithoutTheBannerAndPullsUpAgainThePageThatFailed() {
        MainActivity main = start(MainActivity.class);
        View home = main.getSupportFragmentManager().findFragmentByTag("Tab1").getView();
        PullToRefreshListView plv = (PullToRefreshListView) home.findViewById(R.id.plv_hJob);
        ListView lv = plv.getRefreshableView();
        waitFor("home list and banner", () -> lv.getHeaderViewsCount() == 2 && names(lv).size() == 10);
        // A pull down drops the banner until its answer comes again: the first row is still the first job.
        pull(plv, true);
        // With one header row left, position 1 is the first job, which opens job 1 as type 2.
        assertTrue(lv.performItemClick(null, 1, 0));
        assertEquals("JobDetailsActivity 2 1 0 false", opened(next()));
        waitFor("banner again", () -> lv.getHeaderViewsCount() == 2);
        // With the server stopped, the pull up fails and the app logs it under onError.
        offline(() -> {
            pull(plv, false);
            waitFor("the failed pull-up", () -> 0 < logs("onError", ""));
        });
        // After restart the same pull up yields page 2, so the failed page was not counted as
        // loaded.
        pull(plv, false);
        waitFor("page 2", () -> names(lv).size() == 20);
    }

    @Test
    public void homeClosedWhileItsListOrBannerIsOnTheWayHasNoErrors() {
        // Closed while the list of a pull down is on its way.
        closedAfter(false);
        // Waits until two list answers are logged in all.
        waitFor("the list's answer", () -> logs("onSuccess", "\"jobs\"") == 2);
        // Closed after that list came, while its banner is on its way.
        closedAfter(true);
        // Waits until three banner answers are logged in all.
        waitFor("the banner's answer", () -> logs("onSuccess", "\"ads\"") == 3);
        // Screens destroyed with answers on their way logged no error.
        assertEquals(0, logs("onError", ""));
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void cityPickerListsCitiesAndReturnsTheTappedOrLocatedCity() {
        // The geocoder is replaced by ShanghaiGeocoder, so any location fix resolves to 上海市.
        CityActivity city = start(CityActivity.class);
        View root = city.getWindow().getDecorView();
        // Waits for the hot group header and a city row, both from the server.
        waitFor("city groups", () -> shown(root, "热门城市") && shown(root, "苏州"));
        // 热门城市, then the letters B C D G H J M N Q S T W X Y.
        assertEquals(15, ((ExpandableListView) city.findViewById(R.id.elv_cCity)).getExpandableListAdapter().getGroupCount());
        // With no fix the location row reads 定位失败, and tapping it only toasts.
        assertEquals("定位失败", text(city, R.id.tv_cLocationCity));
        click(city, R.id.tv_cLocationCity);
        waitForToast("不可点击");
        tap(root, "苏州");
        // A tapped city returns result code 10 and closes the picker.
        assertEquals(10, shadowOf(city).getResultCode());
        // picked gives city id, name and whether the picker is finishing: 苏州 has id 10.
        assertEquals("10 苏州 true", picked(city));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix becomes the last known GPS location that a newly started picker reads.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityActivity located = start(CityActivity.class);
        waitFor("cities", () -> shown(located.getWindow().getDecorView(), "苏州"));
        // Shown as 上海, without the 市 the geocoder returned.
        assertEquals("上海", text(located, R.id.tv_cLocationCity));
        click(located, R.id.tv_cLocationCity);
        // Tapping the located city returns it, with id 2, and closes the picker.
        assertEquals("2 上海 true", picked(located));
    }

    private static String picked(Activity city) {
        // The picked city comes back as a serializable City under intent_city.
        City c = (City) shadowOf(city).getResultIntent().getSerializableExtra("intent_city");
        return c.getCity_id() + " " + c.getCity_name() + " " + city.isFinishing();
    }

    /** The device's geocoder: every fix lies in 上海市. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * Replaces the framework geocoder for tests that name this shadow; it ignores the
         * coordinates and the limit and returns one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("上海市");
            return asList(a);
        }
    }

    // C3 SearchActivity

    @Test
    public void searchActivityKeepsThreeHistoryEntriesAndSearchesThemFromPageOne() {
        // History is stored most recent first, each entry followed by a comma.
        prefs.setPreferenceString("search_history", "Python,数据实习生,Java,");
        SearchActivity s = start(SearchActivity.class);
        View root = s.getWindow().getDecorView();
        ListView history = (ListView) s.findViewById(R.id.wslv_sHistory);
        PullToRefreshListView plv = (PullToRefreshListView) s.findViewById(R.id.lv_sJob);
        ListView jobs = plv.getRefreshableView();
        waitFor("hot words", () -> shown(root, "Android"));
        // Three stored entries give three rows, in stored order.
        assertEquals(asList("Python", "数据实习生", "Java"), rows(history, R.id.tv_shName));

        // The new search goes to the front and only three entries are kept, so Java drops out.
        imeSearch(s, R.id.actv_sSearch, "实习生");
        waitFor("results", () -> names(jobs).size() == 10);
        assertEquals("实习生,Python,数据实习生,", prefs.getPreferenceString("search_history", ""));
        // The row shown as "Java" is the one deleted, though the stored history has moved on.
        ((View) find(root, "Java").getParent()).findViewById(R.id.ll_shClear).performClick();
        assertEquals(asList("实习生", "Python", "数据实习生"), rows(history, R.id.tv_shName));
        // A pull-up that fails gives its page back.
        offline(() -> {
            pull(plv, false);
            waitFor("the failed pull-up", () -> 0 < logs("j_search:onError", ""));
        });
        // Retried after restart, it loads page 2, so the failed page was given back.
        pull(plv, false);
        waitFor("page 2", () -> names(jobs).size() == 20);
        // A tapped history entry is searched again from page 1 and moves to the front.
        tap(root, "Python");
        waitFor("Python from page 1", () -> names(jobs).equals(asList("Python数据实习生")));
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
        // The default x shows the stored history is empty, not absent.
        assertEquals("", prefs.getPreferenceString("search_history", "x"));
        // With no history the history list is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.wslv_sHistory).getVisibility());
        // A hot word is searched at once and becomes the only history entry.
        tap(root, "测试");
        waitFor("hot word results", () -> names(jobs).equals(asList("测试实习生", "自动化测试实习生")));
        assertEquals("测试,", prefs.getPreferenceString("search_history", ""));

        // Typed without searching; the filters below apply to this text.
        type(s, R.id.actv_sSearch, "实习生");
        // The pay filter narrows the results to nine rows, then the education filter to eight.
        filter(root, "日薪", "100-200");
        waitFor("pay 100-200", () -> names(jobs).size() == 9);
        filter(root, "学历", "本科");
        waitFor("本科", () -> names(jobs).size() == 8);
        tap(root, "本科"); // its pop-up again, closed by a tap on the dimmed background: nothing is chosen
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_popBg).performClick();
        // The header still shows the earlier choice.
        assertEquals("本科", text(s, R.id.tv_sEdu));
        filter(root, "每周天数", "4天");
        waitFor("4 days", () -> names(jobs).equals(
                asList("Java开发实习生", "Android开发实习生", "UI设计实习生", "iOS开发实习生")));
        // Job category is picked in three levels inside one popup.
        tap(root, "职位类别");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("job types", () -> shown(pop, "技术"));
        tap(pop, "技术");
        tap(pop, "前端开发");
        tap(pop, "Android");
        waitFor("job type", () -> names(jobs).equals(asList("Android开发实习生")));
        // The chosen leaf replaces the search box text.
        assertEquals("Android", text(s, R.id.actv_sSearch));
        tap(root, "Android开发实习生");
        assertEquals("JobDetailsActivity 2 2 0 false", opened(next()));
    }

    // C4 SearchHotActivity, SearchShowActivity

    @Test
    public void searchHotKeepsHotWordsForTwoHours() {
        // A cached hot word list, and below the time it was fetched.
        FileMeUtil.fileSave(RuntimeEnvironment.getApplication(), "file_hot_word", "{\"hotWords\":[\"旧热词\"]}");
        // 110 minutes ago is within two hours, so the cache is shown at once without asking the
        // server.
        prefs.setPreferenceLong("share_hot_word_time", System.currentTimeMillis() - 110 * 60000);
        View fresh = start(SearchHotActivity.class).getWindow().getDecorView();
        assertTrue(shown(fresh, "旧热词"));
        // 130 minutes ago is past two hours, so the words come from the server and the cached word
        // is gone.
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
        // suggestions gives the count and first item: one suggestion.
        waitFor("suggestions", () -> suggestions(box).equals("2 Java开发实习生"));
        // The search key stores history, starts the results screen and closes this one.
        imeSearch(hot, R.id.actv_search, "实习生");
        assertEquals("实习生,星河科技,数据实习生,", prefs.getPreferenceString("search_history", ""));
        Intent started = next();
        assertEquals("实习生", started.getStringExtra("search_hot_key"));
        // With no city chosen, the results screen is asked for 全国.
        assertEquals("全国", ((City) started.getSerializableExtra("search_city_filter")).getCity_name());
        assertTrue(hot.isFinishing());

        // Started with the very intent the hot search screen sent.
        SearchShowActivity show = start(SearchShowActivity.class, started);
        ListView intern = (ListView) show.findViewById(R.id.lv_intern_job);
        waitFor("intern page 1", () -> names(intern).size() == 10);
        scrollToEnd(intern);
        // Each time the list end comes to rest the next page loads: ten, then twenty.
        waitFor("intern page 2", () -> names(intern).size() == 20);
        scrollToEnd(intern);
        // Page 3 holds three rows, 23 in all, and the loading footer goes once a page comes short.
        waitFor("intern page 3", () -> names(intern).size() == 23 && intern.getFooterViewsCount() == 0);
        intern.setSelection(0);
        tap(intern, "数据分析实习生");
        // A det row opens the web detail as type 2 with is_det true and id 101.
        assertEquals("DetailWebActivity 2 101 0 true", opened(next()));

        imeSearch(show, R.id.actv_search, "科技");
        assertEquals("科技,实习生,星河科技,", prefs.getPreferenceString("search_history", ""));
        // A new search refreshes every tab: five intern rows and one company.
        waitFor("科技 in every tab", () -> names(intern).size() == 5
                && rows((ListView) show.findViewById(R.id.lv_company), R.id.tv_cName).equals(asList("星河科技")));
        click(show, R.id.tv_company);
        tap(show.findViewById(R.id.lv_company), "星河科技");
        assertEquals("DetailWebActivity 1 0 1 false", opened(next()));
        click(show, R.id.tv_intern);
        tapFilterOf(intern);
        // The filter screen's choices then Save; its result narrows the intern tab to two jobs.
        answer(show, InternFilterActivity.class, "100-200", "4天", "本科", "保存");
        waitFor("filtered", () -> names(intern).equals(asList("Java开发实习生", "Android开发实习生")));

        imeSearch(show, R.id.actv_search, "校招");
        ListView school = (ListView) show.findViewById(R.id.lv_school_job);
        // Campus results fill the school tab even before it is shown.
        waitFor("campus jobs", () -> rows(school, R.id.tv_job).size() == 6);
        click(show, R.id.tv_school);
        tapFilterOf(school);
        answer(show, SchoolFilterActivity.class, "10万-20万", "本科", "保存");
        // The campus filter's pay and education narrow six jobs to two.
        waitFor("campus filtered", () -> rows(school, R.id.tv_job).equals(asList("Java开发工程师（校招）", "软件工程师（校招）")));
        tap(school, "Java开发工程师（校招）");
        // A campus job opens the web detail as type 2 with id 21 and is_det false.
        assertEquals("DetailWebActivity 2 21 0 false", opened(next()));
    }

    @Test
    public void searchShowListsLoadEachPageOnceThoughScrolledOrRefreshedWhileLoading() {
        City all = new City();
        all.setCity_name("全国");
        // An empty key with 全国 fills both tabs with their first pages.
        SearchShowActivity show = start(SearchShowActivity.class,
                new Intent().putExtra("search_hot_key", "").putExtra("search_city_filter", all));
        ListView intern = (ListView) show.findViewById(R.id.lv_intern_job);
        ListView school = (ListView) show.findViewById(R.id.lv_school_job);
        waitFor("page 1 of each tab", () -> names(intern).size() == 10 && rows(school, R.id.tv_job).size() == 10);
        // Kept to compare against after the refreshes below.
        List<String> internFirst = names(intern), schoolFirst = rows(school, R.id.tv_job);

        // The list end reached twice before the next page comes: that page once.
        scrollToEndTwice(intern);
        waitFor("intern page 2", () -> names(intern).size() == 20);
        // Still 20 after settle, so page 2 was added once.
        settle();
        List<String> internTwo = names(intern);
        assertEquals(20, internTwo.size());
        // A pull down while page 3 loads, its answer first: page 1 alone.
        int answers = logs("s:JSearch", "");
        scrollToEnd(intern);
        // The sleep lets page 3's answer reach the main looper first; the looper runs it only once
        // waitFor idles it, after the refresh has gone out.
        sleep(1000);
        refresh(intern.getParent());
        waitFor("both answers", () -> logs("s:JSearch", "") == answers + 2);
        // Page 3 handled first and page 1 after it leave page 1 alone.
        assertEquals(internFirst, names(intern));
        // A pull down while page 2 loads, that answer in and the list end reached again before
        // the new page 1 comes: no page out of that old list is added to the new one.
        scrollToEnd(intern);
        sleep(1000);
        // Posted behind page 2's answer, so the end is reached again once that answer is in and
        // before the refresh's page 1 has come.
        new Handler(Looper.getMainLooper()).post(() -> scrollToEndNow(intern));
        refresh(intern.getParent());
        settle();
        List<String> now = names(intern);
        // Either page 1 alone or pages 1 and 2 in order; an old page appended to the new list
        // would break the prefix.
        assertEquals(internTwo.subList(0, now.size()), now);

        int later = logs("s:JSearch", "");
        click(show, R.id.tv_school);
        scrollToEnd(school);
        sleep(1000);
        refresh(school.getParent());
        // The same race on the school tab: page 2 first, then the refresh's page 1.
        waitFor("both answers", () -> logs("s:JSearch", "") == later + 2);
        assertEquals(schoolFirst, rows(school, R.id.tv_job));
        scrollToEndTwice(school);
        // School page 2 holds a single row, 11 in all.
        waitFor("school page 2", () -> rows(school, R.id.tv_job).size() == 11);
        settle();
        // Still 11 after settle, so reaching the end twice loaded that page once.
        assertEquals(11, rows(school, R.id.tv_job).size());
    }

    // C5 SubScriptionActivity

    @Test
    public void subscriptionNeedsLoginThenSavesAndReadsBackTheChoices() {
        SubScriptionActivity guest = start(SubScriptionActivity.class);
        // A guest sees the login prompt instead of the form.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_nologin).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_sSubSelect).getVisibility());
        click(guest, R.id.tv_nlGoLogin);
        assertNext(LoginActivity.class);

        // A fresh user has no saved subscription, so the empty form shows.
        signIn(newUser("abc123"), "abc123");
        SubScriptionActivity sub = start(SubScriptionActivity.class);
        View root = sub.getWindow().getDecorView();
        waitFor("the empty form", () -> sub.findViewById(R.id.ll_sSubSelect).getVisibility() == View.VISIBLE);
        // Finishing with no job category chosen is refused.
        click(sub, R.id.ll_sFinish);
        waitForToast("请选择职位类别");
        click(sub, R.id.rl_sJobStyle);
        // Each row opens its own picker, played by answer.
        answer(sub, JobStyleActivity.class, "技术", "前端开发", "Android");
        click(sub, R.id.rl_sCity);
        answer(sub, CityActivity.class, "北京");
        click(sub, R.id.rl_sEdu);
        answer(sub, SubActivity.class, "本科");
        click(sub, R.id.rl_sWeekDays);
        answer(sub, SubActivity.class, "4天");
        ListView jobs = ((PullToRefreshListView) sub.findViewById(R.id.plv_sSubContent)).getRefreshableView();
        click(sub, R.id.ll_sFinish);
        // Pay 不限 comes back as 不限: the one matching job.
        waitFor("subscribed jobs", () -> names(jobs).equals(asList("Android开发实习生")));
        tap(root, "Android开发实习生");
        // A subscribed job opens the job detail as type 2 with id 2.
        assertEquals("JobDetailsActivity 2 2 0 false", opened(next()));

        // A new subscription with pay 0-50 comes back as 0-50: nothing matches.
        click(sub, R.id.btn_btnButton);
        // The new subscription changes only the pay, to 0-50.
        click(sub, R.id.rl_sDayPay);
        answer(sub, SubActivity.class, "0-50");
        click(sub, R.id.ll_sFinish);
        // No matching jobs shows the no-data view with its notice.
        waitFor("no jobs", () -> sub.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关订阅职位", text(sub, R.id.tv_ndNotice));
    }

    @Test
    public void subscriptionPullsUpAgainThePageThatFailedInPlaceAndLetsGoOfItsReceiver() {
        signIn(newUser("abc123"), "abc123");
        // Saved through the API with key 实习生 and 0 for every filter, so the screen opens on a list
        // of jobs.
        JSONObject sub = new JSONObject();
        sub.put("key", "实习生");
        for (String k : new String[] {"city_id", "education", "workdays", "min_payment"}) {
            sub.put(k, "0");
        }
        assertEquals(10000, api("/v1/sub/setting", sub).getIntValue("status"));
        Intent login = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
        // Receivers for the login action before the screen exists.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(login).size();
        // The controller is kept so the screen can be taken down below.
        ActivityController<SubScriptionActivity> c = Robolectric.buildActivity(SubScriptionActivity.class).setup();
        PullToRefreshListView plv = (PullToRefreshListView) c.get().findViewById(R.id.plv_sSubContent);
        ListView lv = plv.getRefreshableView();
        waitFor("page 1", () -> names(lv).size() == 10);
        offline(() -> {
            // This list is pulled up by touch events through pullUp, unlike pull.
            pullUp(plv);
            waitFor("the failed pull-up", () -> 0 < logs("getInfo:onError", ""));
        });
        pullUp(plv);
        waitFor("page 2", () -> names(lv).size() == 20);
        // A frame is drawn before reading the first visible row.
        layout();
        // Loading page 2 must not scroll the list back to the top.
        assertTrue("the list stays where it was pulled up", lv.getFirstVisiblePosition() > 0);
        c.pause().stop().destroy();
        // Back to the earlier count, so the screen unregistered its receiver when destroyed.
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(login).size());
    }

    // C6 AdActivity

    @Test
    public void adPageLoadsItsUrlAndOpensJobDetAndCompanyLinks() {
        // A page on the test server.
        String url = SERVER + "/topic/summer";
        AdActivity ad = start(AdActivity.class, new Intent().putExtra("url", url));
        WebView wv = (WebView) ad.findViewById(R.id.wv_aAd);
        // The url extra is loaded as it is.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // A job link opens the web detail as type 2 with job 3.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/job/detail/3?from=ad"));
        assertEquals("DetailWebActivity 2 3 0 false", opened(next()));
        // A det link opens it with is_det true and id 102.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/det/detail/102?from=ad"));
        assertEquals("DetailWebActivity 2 102 0 true", opened(next()));
        // A company link opens it as type 1 with company 4.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/company/detail/4?from=ad"));
        assertEquals("DetailWebActivity 1 0 4 false", opened(next()));
        // Any other link starts no screen and is loaded in the page instead.
        assertTrue(client.shouldOverrideUrlLoading(wv, SERVER + "/topic/guide"));
        assertEquals(null, next());
        assertEquals(SERVER + "/topic/guide", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void adPageRoutesLinksWithoutQueryLoadsThoseWithoutIdAndClosesOnlyOnBack() {
        AdActivity ad = start(AdActivity.class, new Intent().putExtra("url", SERVER + "/topic/summer"));
        WebView wv = (WebView) ad.findViewById(R.id.wv_aAd);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // A job link without a query is still routed.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/job/detail/3"));
        assertEquals("DetailWebActivity 2 3 0 false", opened(next()));
        // A query holding a slash does not hide the id: company 4.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/company/detail/4?from=a/b"));
        assertEquals("DetailWebActivity 1 0 4 false", opened(next()));
        // A det link without an id is loaded in the page, not opened.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.jobsite.example/det/list"));
        assertEquals(null, next());
        assertEquals("http://m.jobsite.example/det/list", shadowOf(wv).getLastLoadedUrl());
        // A key other than Back leaves the page open; Back closes it.
        ad.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(ad.isFinishing());
        ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ad.isFinishing());
    }

    // helpers

    /** Runs the screen the caller started for a result: taps the texts in turn, then the caller gets the result. */
    private static void answer(Activity caller, Class<? extends Activity> cls, String... texts) {
        // The caller must have started the named screen last.
        Intent started = next();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Started with the very intent, so its extras reach the screen.
        Activity screen = start(cls, started);
        View root = screen.getWindow().getDecorView();
        for (String t : texts) {
            // Each text is waited for, since a picker may fill its list from the server.
            waitFor(t, () -> shown(root, t));
            tap(root, t);
        }
        // The taps must end the screen, or it has no result to give.
        assertTrue(screen.isFinishing());
        // The result goes to the caller as if the screen had returned, matched to the started
        // intent.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The screen a tap opened: its class, intent_type, job_id, company_id and is_det. */
    private static String opened(Intent i) {
        // The package part is stripped; a missing extra reads as 0 or false, so a company link
        // gives job_id 0.
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getIntExtra("intent_type", 0) + " "
                + i.getIntExtra("job_id", 0) + " " + i.getIntExtra("company_id", 0) + " " + i.getBooleanExtra("is_det", false);
    }

    /** The keyboard's search key on a search box holding the text. */
    private static void imeSearch(Activity a, int id, String text) {
        TextView box = (TextView) a.findViewById(id);
        // Focus is given to the box and recorded as the activity's current focus before the editor
        // action.
        box.requestFocus();
        shadowOf(a).setCurrentFocus(box);
        box.setText(text);
        // The search key as sent by the keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        layout();
    }

    /** One drop-down filter of the search list: its header, then the choice in the pop-up. */
    private static void filter(View root, String header, String choice) {
        tap(root, header);
        // Each filter's choices live in the most recent popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), choice);
    }

    /** The filter icon of the tab page holding this list. */
    private static void tapFilterOf(View list) {
        // Two levels above the list is the tab page holding its filter icon.
        assertTrue(((View) list.getParent().getParent()).findViewById(R.id.iv_filter).performClick());
    }

    /** Scrolls the list to its last row (and the loading footer under it) and lets it come to rest there. */
    private static void scrollToEnd(ListView lv) {
        // The last data row, above any footer rows.
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        layout();
        // Lists load more when a scroll ends at their end, so the scroll listener hears it.
        comeToRest(lv);
    }

    /** The main screen with its home list and banner, pulled down and closed before or after the new list comes. */
    private static void closedAfter(boolean list) {
        // The controller is kept to destroy the screen mid-request.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        PullToRefreshListView plv = (PullToRefreshListView) c.get().findViewById(R.id.plv_hJob);
        waitFor("home list and banner", () -> plv.getRefreshableView().getHeaderViewsCount() == 2);
        pull(plv, true);
        // The count to wait for: the current one plus one with list true; with false the loop
        // below does not run and the screen goes while the list is still away.
        int lists = logs("onSuccess", "\"jobs\"") + (list ? 1 : 0);
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // One main-looper task at a time, so the screen is destroyed right after the list answer
        // is handled and before later tasks, such as the banner's answer, run.
        while (logs("onSuccess", "\"jobs\"") < lists) {
            if (looper.isIdle()) {
                // When nothing is queued, a short sleep lets the network thread post the answer.
                sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        c.pause().stop().destroy();
    }

    /** As scrollToEnd, laid out by hand, so that no answer on its way is let in meanwhile. */
    private static void scrollToEndNow(ListView lv) {
        // Laid out by hand instead of idling the looper, so no other queued answer runs in
        // between.
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        comeToRest(lv);
    }

    /** The list comes to rest at its end twice before the next page comes (a fling, then a touch). */
    private static void scrollToEndTwice(ListView lv) {
        scrollToEnd(lv);
        // A second come-to-rest with no answer in between.
        comeToRest(lv);
    }

    /**
     * ListView keeps its scroll listener private, so it is read by reflection.
     */
    private static void comeToRest(ListView lv) {
        ((AbsListView.OnScrollListener) field(AbsListView.class, "mOnScrollListener", lv))
                .onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** How many messages holding the text the app logged under the tag. */
    private static int logs(String tag, String text) {
        // An empty text counts every message under the tag.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // String.valueOf turns a null message into the text null.
            n += String.valueOf(item.msg).contains(text) ? 1 : 0;
        }
        return n;
    }

    /** What the box's drop-down offers (its adapter has no list before the first answer). */
    private static String suggestions(AutoCompleteTextView box) {
        try {
            // Throws before the first answer or on an empty list, read as no suggestions.
            return box.getAdapter().getCount() + " " + box.getAdapter().getItem(0);
        } catch (RuntimeException noListYet) {
            return "";
        }
    }

    /** Lets the main looper draw a frame, so lists and pagers lay out their rows. */
    private static void layout() {
        // 50 ms of main-looper time, enough for a frame to lay out rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean shown(View root, String text) {
        // Lays out first, so rows just added can be found.
        layout();
        return find(root, text) != null;
    }

    private static View find(View v, String text) {
        // Only views on screen count, and text is compared trimmed.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        // Depth-first in child order; the first match wins.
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
        // Lays out so the target row exists.
        layout();
        View v = find(root, text);
        assertTrue("nothing shows " + text, v != null);
        // Climbs from the text to the nearest view with a click listener.
        while (!v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            // A list reached first means the text sits in a row, which gets an item click at its
            // position.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                assertTrue(list.performItemClick(v, pos, list.getItemIdAtPosition(pos)));
                layout();
                return;
            }
            // Without a list on the way, the parent is taken as a View and the climb goes on.
            v = (View) parent;
        }
        v.performClick();
        layout();
    }

    private static List<String> names(ListView jobs) {
        // Job rows show their name in tv_ahName.
        return rows(jobs, R.id.tv_ahName);
    }

    /** The text of each row of the list (header and footer rows have no such view). */
    private static List<String> rows(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        // With headers or footers this is the wrapping adapter, whose header and footer rows lack
        // the text view and are skipped.
        ListAdapter a = (ListAdapter) list.getAdapter();
        // A list without an adapter yields no rows.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built fresh, with no view to reuse.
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
        // The pull-to-refresh view keeps its listener private, so it is read by reflection.
        PullToRefreshBase.OnRefreshListener2<ListView> l =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field(PullToRefreshBase.class, "mOnRefreshListener2", plv);
        // Down refreshes from page 1; up asks for the next page.
        if (down) l.onPullDownToRefresh(plv); else l.onPullUpToRefresh(plv);
    }
}
