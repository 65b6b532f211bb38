/*
 * Runs a search screen with a keyword box that fetches suggestions from the server, a city picker,
 * and three tabs in a ViewPager, each holding a search fragment. When the user submits from the
 * keyboard, the term goes to the front of a short comma-separated history in preferences, and the
 * city and keyword are broadcast. Choosing a city in CityActivity sends the same broadcast with
 * the new city. The tab labels and the pager stay in step through setSelectedState, which tracks
 * the highlighted label in tvSelected.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.AutoCompleteSearchAdapter;
import com.solnelin.internbird.adapter.MessagePaperAdapter;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchShowActivity extends FragmentActivity {

    private TextView tvCity;
    private AutoCompleteTextView actvSearch;
    private TextView tvCancel;

    private TextView tvIntern;
    private TextView tvSchool;
    private TextView tvCompany;
    //记录被选中的tv
    private TextView tvSelected;

    private ViewPager vpSearch;
    private MessagePaperAdapter messagePaperAdapter;
    /**
     * The order of this list fixes the page indexes: 0 intern, 1 school, 2 company. The tab click
     * handlers and onPageSelected both hard-code these positions.
     */
    private List<Fragment> list_fragment;
    private SearchInternFragment internFragment;
    private SearchSchoolFragment schoolFragment;
    private SearchCompanyFragment companyFragment;

    private PreferenceHelper helper;
    private String search_hot_key;
    /**
     * City sent with every search broadcast. It starts as the intent's filter and is replaced by
     * the city returned from CityActivity.
     */
    private City search_city;
    private AutoCompleteSearchAdapter autoAdapter;

    /**
     * Set once in initData from the launching intent's hot key and exposed through getKey.
     */
    private String key;

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    /**
     * Set once in initData from the intent's city filter and exposed through getCity.
     */
    private City city;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(SearchShowActivity.this);
        setContentView(R.layout.activity_search_show);

        helper = new PreferenceHelper(SearchShowActivity.this);
        // Order matters. initBoot must run before initView, because the pager adapter takes
        // list_fragment. initData must run before initEvent, so the initial setText on the search
        // box happens before the text watcher exists and sends no suggestion request.
        initBoot();
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化Fragment
     */
    private void initBoot() {
        //fragment列表
        internFragment = new SearchInternFragment();
        schoolFragment = new SearchSchoolFragment();
        companyFragment = new SearchCompanyFragment();

        list_fragment = new ArrayList<>();
        list_fragment.add(internFragment);
        list_fragment.add(schoolFragment);
        list_fragment.add(companyFragment);
    }

    //初始化View
    private void initView() {
        tvCity = (TextView) findViewById(R.id.tv_city);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actv_search);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        tvIntern = (TextView) findViewById(R.id.tv_intern);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvCompany = (TextView) findViewById(R.id.tv_company);

        //默认选中界面
        tvSelected = tvIntern;

        vpSearch = (ViewPager) findViewById(R.id.vp_search);
        messagePaperAdapter = new MessagePaperAdapter(getSupportFragmentManager(), list_fragment);
        vpSearch.setAdapter(messagePaperAdapter);
        vpSearch.addOnPageChangeListener(new MyOnPageChangeListener());
        vpSearch.setCurrentItem(0);
        // With three fragments this limit is 2, so all pages stay alive while the user swipes
        // between them.
        vpSearch.setOffscreenPageLimit(list_fragment.size() - 1);
    }

    private void initData() {
        //设置搜索词
        search_hot_key = getIntent().getStringExtra("search_hot_key");
        actvSearch.setText(search_hot_key);
        setKey(search_hot_key);
        //设置筛选条件_城市(id)
        search_city = (City) getIntent().getSerializableExtra("search_city_filter");
        tvCity.setText(search_city.getCity_name());
        setCity(search_city);

        //搜索提示适配器
        autoAdapter = new AutoCompleteSearchAdapter(SearchShowActivity.this);
        actvSearch.setAdapter(autoAdapter);
    }

    private void initEvent() {
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchShowActivity.this, CityActivity.class);
                // onActivityResult checks only the result code (10), not this request code of 0.
                startActivityForResult(intent, 0);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this activity back to the manager it was pushed to in onCreate.
                MyActivityManager.getInstance().popOneActivity(SearchShowActivity.this);
            }
        });

        tvIntern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight the label before switching the page. The page change then calls
                // setSelectedState with the same label, which only reapplies the white colour.
                setSelectedState(tvIntern);
                vpSearch.setCurrentItem(0);
            }
        });

        tvSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedState(tvSchool);
                vpSearch.setCurrentItem(1);
            }
        });

        tvCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedState(tvCompany);
                vpSearch.setCurrentItem(2);
            }
        });

        // 监听编辑框软键盘动作事件
        actvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Any other IME action returns false and keeps
                // the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏下拉框提示
                    actvSearch.dismissDropDown();
                    // 获取编辑框内容
                    String text = actvSearch.getText().toString().trim();
                    // A blank or whitespace-only entry saves nothing and sends no broadcast; it
                    // only shows a toast.
                    if (!text.equals("")) {
                        // 收起软键盘，恢复原始状态
                        InputMethodManager imm = (InputMethodManager) actvSearch.getContext().getSystemService(SearchShowActivity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SearchShowActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        //处理插入到搜索记录中

                        String old_text = helper.getPreferenceString("search_history", "");
                        String[] text_array = old_text.split(",");
                        // With 3 or more entries the history is trimmed, but only when the term is
                        // new.
                        if (text_array.length >= 3) { //已经存在至少3条的数据 : 更新
                            // The match includes the commas around the term, so a stored "ab," is
                            // found neither by "a" nor by "b".
                            if (!("," + old_text).contains("," + text + ",")) { //不包含该搜索词
                                StringBuffer sb2 = new StringBuffer();
                                for (int i = 0; i < text_array.length; i++) {
                                    // Keeps just the first two old terms, so "c,b,a," plus "d"
                                    // becomes "d,c,b,". The list stays at three entries.
                                    if (i < 2) {
                                        sb2.append(text_array[i] + ",");
                                    }
                                }
                                sb2.insert(0, text + ",");
                                helper.setPreferenceString("search_history", sb2.toString());
                            } else { //包含了搜索词 : 将其移除 ,然后重新插入到首位
                                StringBuffer sb3 = new StringBuffer();
                                for (int i = 0; i < text_array.length; i++) {
                                    // Drops every entry equal to the term and keeps the rest, then
                                    // puts the term first. "c,b,a," with "a" becomes "a,c,b,".
                                    if (!text_array[i].equals(text)) {
                                        sb3.append(text_array[i] + ",");
                                    }
                                }
                                sb3.insert(0, text + ",");
                                helper.setPreferenceString("search_history", sb3.toString());
                            }
                        } else { // 记录数少于3  : 存储到第一位
                            // This check is a plain substring match. With "ab," stored, "b" counts
                            // as present, yet the loop below removes nothing, so the result is
                            // "b,ab,".
                            if (old_text.contains(text + ",")) { //已经包含
                                //将其排列到第一位
                                StringBuffer sb1 = new StringBuffer();
                                for (int i = 0; i < text_array.length; i++) {
                                    if (!text_array[i].equals(text)) {
                                        sb1.append(text_array[i] + ",");
                                    }
                                }
                                sb1.insert(0, text + ",");
                                helper.setPreferenceString("search_history", sb1.toString());
                            } else { //没有包含
                                // A new term is prepended, so "" becomes "d," and "c," becomes
                                // "d,c,".
                                StringBuffer sb = new StringBuffer(old_text);
                                sb.insert(0, text + ",");
                                helper.setPreferenceString("search_history", sb.toString());
                            }
                        }

                        // 发送广播
                        Intent intent = new Intent();
                        // Every search broadcasts this action with the current city under
                        // city_filter and the trimmed keyword under key_filter.
                        intent.setAction("com.solnelin.internbird.home.SEARCH");
                        intent.putExtra("city_filter", search_city);
                        intent.putExtra("key_filter", actvSearch.getText().toString().trim());
                        sendBroadcast(intent);
                    } else { // 用户未输入搜索内容
                        ToastUtils.show(SearchShowActivity.this, "请输入搜索内容");
                    }
                    // Set for both branches, so an empty search still consumes the action.
                    handled = true;
                }
                return handled;
            }
        });

        //编辑框内容改变时的事件
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-blank edit sends its own suggestion request. Clearing the box sends
                // none and leaves the old suggestions in the adapter.
                if (!s.toString().trim().equals("")) {
                    dhSearchSuggest(s.toString().trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, as long as CityActivity returned result code 10 with a
        // City under intent_city.
        if (resultCode == 10) {
            search_city = (City) data.getSerializableExtra("intent_city");
            // City id 0 means a search across all cities, so the label shows the nationwide text
            // instead of the city name.
            if (search_city.getCity_id() != 0) {
                tvCity.setText(search_city.getCity_name());
            } else { //全局搜索
                tvCity.setText("全国");
            }

            //发送广播
            Intent intent = new Intent();
            intent.setAction("com.solnelin.internbird.home.SEARCH");
            intent.putExtra("city_filter", search_city);
            // The keyword is read from the box as it stands now, so a city change re-runs the
            // search with whatever text is typed.
            intent.putExtra("key_filter", actvSearch.getText().toString().trim());
            sendBroadcast(intent);
        }
    }

    /**
     * 改变tv选中状态
     *
     * @param currentTv 当前选中的tv
     */
    private void setSelectedState(TextView currentTv) {
        //前一个恢复成未选中状态
        tvSelected.setTextColor(ContextCompat.getColor(SearchShowActivity.this, R.color.font_white_40));
        // tvSelected starts as tvIntern, so the first call dims the intern label before
        // highlighting the new one.
        tvSelected = currentTv;
        tvSelected.setTextColor(ContextCompat.getColor(SearchShowActivity.this, android.R.color.white));
    }


    /**
     * 接口 : 搜索输入提示
     */
    private void dhSearchSuggest(String key) {
        // HttpHelp builds the request for this path. The typed text is then added as the key
        // parameter.
        RequestParams params = HttpHelp.getRequestParams(SearchShowActivity.this, "/v1/j/search/suggest", "get");
        params.addBodyParameter("key", key);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("s:search_suggest", s);
                try {
                    JSONObject jb = new JSONObject(s);
                    int status = jb.getInt("status");
                    // The suggestion list is used only when status equals 10000. Any other status
                    // leaves the old suggestions in place.
                    if (status == 10000) {
                        JSONArray ja = jb.getJSONObject("data").getJSONArray("suggestion");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            list.add(ja.getString(i));
                        }
                        // The adapter's list is replaced as a whole, and notifyDataSetChanged
                        // refreshes the dropdown.
                        autoAdapter.setAutoList(list);
                        autoAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //viewpager的页面改变的监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step when the user swipes. Positions outside 0 to 2
            // change nothing.
            switch (position) {
                case 0:
                    setSelectedState(tvIntern);
                    break;
                case 1:
                    setSelectedState(tvSchool);
                    break;
                case 2:
                    setSelectedState(tvCompany);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
