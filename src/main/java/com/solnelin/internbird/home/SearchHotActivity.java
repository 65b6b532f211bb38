/*
 * Runs the search-entry screen, which shows hot search words, recent search history and live
 * suggestions while the user types. Hot words are cached in a file and refetched from the server
 * when the file is empty or older than two hours. History is kept in the "search_history"
 * preference as comma-terminated terms, newest first, and mirrored in list_history. Picking a hot
 * word, tapping a history row or pressing the keyboard's search key updates that string, opens
 * SearchShowActivity with the term and the shared city filter, then pops this activity. The city
 * filter changes only through CityActivity's result.
 */
package com.solnelin.internbird.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.AutoCompleteSearchAdapter;
import com.solnelin.internbird.adapter.RecommendAdapter;
import com.solnelin.internbird.adapter.SearchHistoryAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.util.FileMeUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.WithScrollGridView;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchHotActivity extends BaseActivity {

    private TextView tvCity;
    private TextView tvCancel;
    private AutoCompleteTextView actvSearch;
    private WithScrollGridView wsgvRecommend;
    private WithScrollListView wslvHistory;
    private Button btnClear;


    /**
     * Hot words in server order, filled by dealHotWord; grid click positions index straight into
     * it.
     */
    private List<String> list_recommend;
    /**
     * In-memory copy of the split "search_history" string; list click and delete positions index
     * into it, so it has to match the stored order.
     */
    private List<String> list_history;

    private PreferenceHelper helper;
    private RecommendAdapter recommendAdapter;
    private SearchHistoryAdapter historyAdapter;
    private AutoCompleteSearchAdapter autoAdapter;
    /**
     * Filter sent as "search_city_filter" on every launch of SearchShowActivity; id 0 with the
     * label "全国" is the default until CityActivity returns a choice.
     */
    private City city;

    /**
     * Read from the launching intent; when true, Cancel sets result code 4 before closing.
     */
    private boolean is_scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the superclass call, so anything super.onCreate does with
        // views can already find them.
        setContentView(R.layout.activity_search_hot);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        list_recommend = new ArrayList<>();
        list_history = new ArrayList<>();
        helper = new PreferenceHelper(this);

        city = new City();
        city.setCity_id(0);
        city.setCity_name("全国");
    }

    @Override
    public void initView() {
        tvCity = findView(R.id.tv_city);
        tvCancel = findView(R.id.tv_cancel);
        actvSearch = findView(R.id.actv_search);
        wsgvRecommend = findView(R.id.wsgv_recommend);
        wslvHistory = findView(R.id.wslv_history);
        btnClear = findView(R.id.btn_clear);
    }

    @Override
    public void initData() {
        // A missing extra counts as false, so Cancel then closes without setting a result.
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);

        //获取或显示热词
        if ("".equals(FileMeUtil.fileRead(this, "file_hot_word"))) {
            dhGetHotWords();
        } else {
            //热词保存时间
            long time = helper.getPreferenceLong("share_hot_word_time", 0);
            long now_time = System.currentTimeMillis();
            // 2 * 60 * 60 * 1000 = 7,200,000 ms, so a cache saved at 10:00 is reused until just
            // after 12:00; a missing timestamp reads as 0, which always counts as stale.
            if (now_time - time > 2 * 60 * 60 * 1000) {
                dhGetHotWords();
            } else {
                dealHotWord(FileMeUtil.fileRead(this, "file_hot_word"));
            }
        }

        //搜索历史
        String history = helper.getPreferenceString("search_history", "");
        if (!"".equals(history)) {
            wslvHistory.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);

            // Stored values end in a comma, and String.split drops trailing empty strings, so
            // "a,b," yields ["a", "b"].
            String[] history_array = history.split(",");
            for(int i = 0; i<history_array.length; i++) {
                list_history.add(history_array[i]);
            }

            historyAdapter = new SearchHistoryAdapter(this);
            historyAdapter.setHistoryList(list_history);
            wslvHistory.setAdapter(historyAdapter);
            // Delete callback for history row pos; it rebuilds the stored string and then the list
            // from it.
            historyAdapter.setHistoryPos(new SearchHistoryAdapter.SearchHistoryCallback() {
                @Override
                public void setHistoryPos(int pos) {

                    // Works from the stored string, dropping index pos, so "a,b,c," with pos 1
                    // becomes "a,c,"; this relies on list_history and the preference having the
                    // same order.
                    String his_text = helper.getPreferenceString("search_history","");
                    String[] text_array = his_text.split(",");

                    StringBuffer sb = new StringBuffer();
                    for(int i = 0; i < text_array.length; i++) {
                        if(i != pos) {
                            sb.append(text_array[i] + ",");
                        }
                    }
                    helper.setPreferenceString("search_history", sb.toString());

                    String his_Data = sb.toString();
                    // An empty rebuilt string means the last entry was removed, so the stored
                    // value is reset and the list and Clear button are hidden.
                    if (!TextUtils.isEmpty(his_Data)){
                        String[] his_array = his_Data.split(",");
                        if (list_history.size() != 0) {
                            list_history.clear();
                        }
                        for (int i = 0; i < his_array.length; i++){
                            list_history.add(his_array[i]);
                        }
                        historyAdapter.setHistoryList(list_history);
                        // The adapter is set again with the refreshed list, so the list view
                        // redraws from the new contents.
                        wslvHistory.setAdapter(historyAdapter);
                        historyAdapter.notifyDataSetChanged();
                    } else {
                        helper.setPreferenceString("search_history", "");
                        wslvHistory.setVisibility(View.GONE);
                        btnClear.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            wslvHistory.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
        }

        //自动搜索
        autoAdapter = new AutoCompleteSearchAdapter(this);
        actvSearch.setAdapter(autoAdapter);

    }

    @Override
    public void initEvent() {

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_scheme) {
                    SearchHotActivity.this.setResult(4);
                }
                // Closing goes through the activity manager so its record of open screens drops
                // this one.
                MyActivityManager.getInstance().popOneActivity(SearchHotActivity.this);
            }
        });
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchHotActivity.this,CityActivity.class);
                // Request code 0; onActivityResult only checks the result code, not this value.
                SearchHotActivity.this.startActivityForResult(intent, 0);
            }
        });
        //点击热词
        wsgvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String search = list_recommend.get(position);
                actvSearch.setText(search);

                //处理点击热词事件
                String old_text = helper.getPreferenceString("search_history","");
                String[] text_array = old_text.split(",");
                // Entry count decides the branch: three or more takes the capped path, fewer takes
                // the growing path.
                if (text_array.length >= 3) {
                    // Matching includes the commas around it. A term already present is moved to the
                    // front, the others keep their order and the count does not grow. For example,
                    // "a,b,c," plus "b" becomes "b,a,c,".
                    if (!("," + old_text).contains("," + search + ",")) {
                        // A new term keeps only the first two stored entries and goes in front, so
                        // "a,b,c," plus "d" becomes "d,a,b," and the list stays at three.
                        StringBuffer sb2 = new StringBuffer();

                        for(int i = 0; i < text_array.length; i++) {
                            if(i < 2) {
                                sb2.append(text_array[i] + ",");
                            }
                        }
                        sb2.insert(0, search + ",");
                        helper.setPreferenceString("search_history", sb2.toString());

                    } else {

                        StringBuffer sb3 = new StringBuffer();

                        for(int i = 0; i < text_array.length; i++) {
                            if(!text_array[i].equals(search)) {
                                sb3.append(text_array[i] + ",");
                            }
                        }
                        sb3.insert(0, search + ",");
                        helper.setPreferenceString("search_history", sb3.toString());
                    }
                } else {
                    // With fewer than three entries, an existing term is moved to the front;
                    // otherwise the term is prepended and the count grows by one.
                    if (old_text.contains(search + ",")) {
                        StringBuffer sb1 = new StringBuffer();

                        for(int i = 0; i < text_array.length; i++) {
                            if(!text_array[i].equals(search)) {
                                sb1.append(text_array[i] + ",");
                            }
                        }
                        sb1.insert(0, search + ",");
                        helper.setPreferenceString("search_history", sb1.toString());

                    } else {
                        // From empty history, "" splits to [""] (length 1) and lands here, so
                        // picking "x" stores "x,"; then "a,b," plus "c" stores "c,a,b,".
                        StringBuffer sb = new StringBuffer(old_text);
                        sb.insert(0, search + ",");
                        helper.setPreferenceString("search_history", sb.toString());
                    }
                }

                // The chosen term and current city filter travel as extras; this screen is popped
                // right after starting the results screen.
                Intent intent = new Intent(SearchHotActivity.this,SearchShowActivity.class);
                intent.putExtra("search_hot_key", search);
                intent.putExtra("search_city_filter",city);
                startActivity(intent);

                MyActivityManager.getInstance().popOneActivity(SearchHotActivity.this);
            }
        });
        //点击搜索历史
        wslvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history term is always already stored, so it is removed and put back in front
                // with no cap step; clicking "c" in "a,b,c," stores "c,a,b,".
                String search = list_history.get(position);
                actvSearch.setText(search);

                //处理点击搜索历史事件
                String old_text = helper.getPreferenceString("search_history","");
                String[] text_array = old_text.split(",");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < text_array.length; i++) {
                    if (!text_array[i].equals(search)) {
                        sb.append(text_array[i] + ",");
                    }
                }
                sb.insert(0, search + ",");
                helper.setPreferenceString("search_history", sb.toString());

                Intent intent = new Intent(SearchHotActivity.this,SearchShowActivity.class);
                intent.putExtra("search_hot_key", search);
                intent.putExtra("search_city_filter",city);
                startActivity(intent);

                MyActivityManager.getInstance().popOneActivity(SearchHotActivity.this);
            }
        });
        //软键盘搜索键
        actvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled; returning true consumes it, and false leaves
                // other editor actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Input is trimmed first, so spaces-only counts as blank and shows the prompt
                    // toast without leaving the screen.
                    String search = actvSearch.getText().toString().trim();
                    if (!search.equals("")) {

                        // Hides the soft keyboard before launching results, using the window token
                        // of the focused view.
                        InputMethodManager imm = (InputMethodManager) actvSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                        //处理搜索事件
                        String old_text = helper.getPreferenceString("search_history","");
                        String[] text_array = old_text.split(",");
                        if (text_array.length >= 3) {
                            if (!("," + old_text).contains("," + search + ",")) {
                                StringBuffer sb2 = new StringBuffer();

                                for(int i = 0; i < text_array.length; i++) {
                                    if(i < 2) {
                                        sb2.append(text_array[i] + ",");
                                    }
                                }
                                sb2.insert(0, search + ",");
                                helper.setPreferenceString("search_history", sb2.toString());

                            } else {

                                StringBuffer sb3 = new StringBuffer();

                                for(int i = 0; i < text_array.length; i++) {
                                    if(!text_array[i].equals(search)) {
                                        sb3.append(text_array[i] + ",");
                                    }
                                }
                                sb3.insert(0, search + ",");
                                helper.setPreferenceString("search_history", sb3.toString());
                            }
                        } else {
                            if (old_text.contains(search + ",")) {
                                StringBuffer sb1 = new StringBuffer();

                                for(int i = 0; i < text_array.length; i++) {
                                    if(!text_array[i].equals(search)) {
                                        sb1.append(text_array[i] + ",");
                                    }
                                }
                                sb1.insert(0, search + ",");
                                helper.setPreferenceString("search_history", sb1.toString());

                            } else {
                                StringBuffer sb = new StringBuffer(old_text);
                                sb.insert(0, search + ",");
                                helper.setPreferenceString("search_history", sb.toString());
                            }
                        }

                        // Launches results with the trimmed text, so the stored history and the
                        // query hold the same string.
                        Intent intent = new Intent(SearchHotActivity.this,SearchShowActivity.class);
                        intent.putExtra("search_hot_key", search);
                        intent.putExtra("search_city_filter",city);
                        startActivity(intent);

                        MyActivityManager.getInstance().popOneActivity(SearchHotActivity.this);
                    } else {
                        ToastUtils.show(SearchHotActivity.this, "请输入搜索内容");
                    }
                    // True is returned for both the blank and non-blank cases, so a search action
                    // never falls through.
                    return true;
                }
                return false;
            }
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-blank edit sends its own suggestion request; clearing the box sends
                // none, so the adapter keeps its last suggestions.
                if (!s.toString().trim().equals("")) {
                    dhSearchSuggest(s.toString().trim());
                }
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores an empty string, which initData and the delete callback both
                // treat as no history.
                helper.setPreferenceString("search_history", "");
                wslvHistory.setVisibility(View.GONE);
                btnClear.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes 1 to "fra_id" every time this screen comes to the front.
        helper.setPreferenceInt("fra_id",1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only result code 10 carries a city; any other result, including backing out, leaves the
        // current filter as it was.
        if (resultCode == 10) {
            // The chosen City replaces the field, so later launches send it as
            // "search_city_filter".
            city = (City) data.getSerializableExtra("intent_city");
            // Id 0 is the all-regions choice; its name is reset to the default label so the text
            // shown and the object sent agree.
            if (city.getCity_id() != 0) {
                tvCity.setText(city.getCity_name());
            } else {
                city.setCity_name("全国");
                tvCity.setText("全国");
            }
        }
    }

    /**
     * 处理热词
     */
    private void dealHotWord(String hot_word_data) {
        try {
            // Expects an object whose "hotWords" value, read as a string, parses as a JSON array;
            // a parse failure prints the stack trace and leaves the grid as it was.
            JSONObject jb = new JSONObject(hot_word_data);
            JSONArray ja = new JSONArray(jb.getString("hotWords"));
            for (int i = 0; i < ja.length(); i++) {
                // Words are appended in array order, and grid positions map to these indices.
                list_recommend.add(ja.getString(i));
            }
            recommendAdapter = new RecommendAdapter(this,list_recommend);
            wsgvRecommend.setAdapter(recommendAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取热词
     */
    private void dhGetHotWords() {
        // A GET request for the hot-word path, built by HttpHelp with its shared settings.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/getHotWords", "get");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("get_hot_words:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only a status of 10000 is displayed and cached; any other status leaves the
                    // screen and cache unchanged.
                    if (jb.getInt("status") == 10000) {
                        dealHotWord(jb.getString("data"));

                        // The raw data string is saved exactly as dealHotWord parsed it, together
                        // with the current time, so the next open within two hours reads the file
                        // instead of the server.
                        FileMeUtil.fileSave(SearchHotActivity.this, "file_hot_word", jb.getString("data"));
                        helper.setPreferenceLong("share_hot_word_time", System.currentTimeMillis());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 自动搜索数据
     */
    private void dhSearchSuggest(String key) {
        // A GET request for the suggestion path, built the same way as the hot-word request.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/j/search/suggest", "get");
        // The trimmed text from afterTextChanged is sent as the "key" parameter.
        params.addBodyParameter("key",key);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("s:search_suggest", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        // Expects data.suggestion to be an array of strings; each successful
                        // response replaces the whole suggestion list rather than adding to it.
                        JSONObject jb_data = jb.getJSONObject("data");
                        JSONArray ja = jb_data.getJSONArray("suggestion");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            list.add(ja.getString(i));
                        }
                        autoAdapter.setAutoList(list);
                        // Notifying the adapter makes the drop-down show the new suggestions.
                        autoAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
