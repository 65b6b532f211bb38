/*
 * Shows a city picker that locates the device's city through a shared location service while it
 * fetches a grouped city list from the server. The server response becomes a "hot cities" group
 * followed by one group per sorted letter key, shown in a list whose groups stay expanded. The
 * location listener stores the located name and a success flag, and the label's click handler
 * reads both. That handler looks the name up in the flat list of lettered cities and returns the
 * result as result code 10. Location listening is registered in onStart and removed in onStop.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.solnelin.internbird.InternBirdApplication;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CityElvAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.CityHelper;
import com.solnelin.internbird.service.LocationService;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.WithScrollExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 城市列表
 */
public class CityActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle, tvLocationCity;
    private WithScrollExpandableListView elvCity;

    /**
     * Groups fed to the adapter: the hot group first, then the letter groups in sorted key order.
     */
    private List<CityHelper> list_cityHelper;

    /**
     * Flat list of the cities from the letter groups only, since hot cities are not added here;
     * used to find the server id of the located city.
     */
    private List<City> list_city;
    /**
     * Located city name with the part from the first 市 onward cut off; meaningful only while
     * is_location_success is true.
     */
    private String loca_city_name;

    private CityElvAdapter cityElvAdapter;

    /**
     * Written only by mListener; the located-city label click checks it before returning a city.
     */
    private boolean is_location_success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_city);

        // Registers this activity with MyActivityManager, which the back button and the result
        // path later use to pop it.
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        list_cityHelper = new ArrayList<>();

        list_city = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        tvLocationCity = findView(R.id.tv_cLocationCity);
        elvCity = findView(R.id.elv_cCity);
    }

    @Override
    public void initData() {
        tvTitle.setText("城市选择");
        tvLocationCity.setText("定位中.....");
        // The request is asynchronous, so the list is filled in later by onSuccess.
        dhGetCharCity();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(CityActivity.this);
            }
        });

        tvLocationCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                City local_city = new City();
                if (is_location_success) {
                    // Linear scan by exact name. A match copies the server id and name and stops.
                    // When no entry matches, the last pass leaves id 0 with the located name, so a
                    // located "北京" that is absent from the list gives a City with id 0 and name
                    // "北京".
                    for (int i = 0; i < list_city.size(); i++) {
                        City c = list_city.get(i);
                        if (loca_city_name.equals(c.getCity_name())) {
                            local_city.setCity_id(c.getCity_id());
                            local_city.setCity_name(c.getCity_name());
                            break;
                        } else {
                            local_city.setCity_id(0);
                            local_city.setCity_name(loca_city_name);
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("intent_city", local_city);
                    // The caller receives result code 10 with the chosen City under the
                    // "intent_city" extra.
                    setResult(10, intent);
                    MyActivityManager.getInstance().popOneActivity(CityActivity.this);
                } else {
                    ToastUtils.show(CityActivity.this, "不可点击");
                }
            }
        });
    }

    /********************* 与百度地图定位相关的 *********************/
    private LocationService locationService;

    /**
     * Null results and server errors skip the whole body, so the label keeps "定位中....." and the
     * service is not stopped here.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    // GPS定位结果
                    is_location_success = true;
                    // Keeps the text before the first 市: "深圳市" splits to ["深圳"], and element 0 is
                    // "深圳".
                    loca_city_name = location.getCity().split("市")[0];
                    tvLocationCity.setText(loca_city_name);
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    // 网络定位结果
                    is_location_success = true;
                    loca_city_name = location.getCity().split("市")[0];
                    tvLocationCity.setText(loca_city_name);
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    // 离线定位结果
                    is_location_success = true;
                    loca_city_name = location.getCity().split("市")[0];
                    tvLocationCity.setText(loca_city_name);
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    is_location_success = false;
                    tvLocationCity.setText("定位失败");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    is_location_success = false;
                    tvLocationCity.setText("定位失败");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    is_location_success = false;
                    tvLocationCity.setText("定位失败");
                }
                // Every handled result, success or failure, ends the session, so one fix per start
                // is taken.
                locationService.stop();
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // -----------location config ------------
        locationService = ((InternBirdApplication) getApplication()).locationService;
        // 注册监听
        locationService.registerListener(mListener);
        // 提交参数
        int type = getIntent().getIntExtra("from", 0);
        // The "from" extra picks the option: missing or 0 uses the default option, 1 uses
        // getOption(), and any other value leaves the service's current option as it is.
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }

        // 开始定位
        locationService.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止监听
        locationService.unregisterListener(mListener);
        // 停止服务
        locationService.stop();
    }

    /****************************************** 网络请求 *****************************************/

    /**
     * 获取城市列表
     */
    private void dhGetCharCity() {
        // The same timestamp is sent as a header and fed, with the path and HTTP method, into
        // MD5Util to build app_sign, so both must use this one value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/getCharCity", "get");
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getCharCity");

        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);

        // Expects a body shaped as data.city.hot, an array, and data.city.char, an object mapping
        // each key to an array of cities.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("get_char_city:onSuccess", result);

                try {
                    JSONObject jb = new JSONObject(result);
                    JSONObject jb_data = jb.getJSONObject("data");

                    JSONObject jb_city = jb_data.getJSONObject("city");

                    JSONArray ja_hot = jb_city.getJSONArray("hot");

                    CityHelper ch_hot = new CityHelper();
                    List<City> list_hot_city = new ArrayList<>();

                    for (int i = 0; i < ja_hot.length(); i++) {
                        // Each element is re-parsed from its string form; city_id and city_name
                        // are required, and a missing one throws JSONException and ends the parse.
                        JSONObject n_jb = new JSONObject(ja_hot.get(i).toString());

                        City city = new City();
                        city.setCity_id(n_jb.getInt("city_id"));
                        city.setCity_name(n_jb.getString("city_name"));

                        list_hot_city.add(city);
                    }

                    ch_hot.setStr("热门城市");
                    ch_hot.setCity_list(list_hot_city);

                    list_cityHelper.add(ch_hot);

                    JSONObject jb_char = jb_city.getJSONObject("char");

                    // JSONObject keys come in no guaranteed order, so they are collected first and
                    // then sorted.
                    Iterator it = jb_char.keys();
                    List<String> list_key = new ArrayList<>();

                    while (it.hasNext()) {
                        String key = it.next().toString();
                        list_key.add(key);
                    }

                    // Natural String order, so the keys "C", "A", "B" become "A", "B", "C".
                    Collections.sort(list_key);

                    for (int i = 0; i < list_key.size(); i++) {
                        CityHelper cityHelper = new CityHelper();
                        cityHelper.setStr(list_key.get(i));
                        JSONArray ja = jb_char.getJSONArray(list_key.get(i));

                        List<City> list = new ArrayList<>();
                        // fastjson maps each array element onto a City by property name.
                        list = JSON.parseArray(ja.toString(), City.class);

                        cityHelper.setCity_list(list);
                        list_city.addAll(list);

                        list_cityHelper.add(cityHelper);
                    }

                    // The adapter is built only after every group is parsed. A JSONException skips
                    // this step, so no adapter is set, although the groups added before the error
                    // remain in list_cityHelper.
                    cityElvAdapter = new CityElvAdapter(CityActivity.this, list_cityHelper);
                    elvCity.setAdapter(cityElvAdapter);

                    // 展开项目
                    for (int i = 0; i < cityElvAdapter.getGroupCount(); i++) {
                        elvCity.expandGroup(i);
                    }

                    // 拦截分组点击，保持分组始终展开
                    elvCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            // Returning true consumes the click, so the default expand/collapse
                            // toggle never runs.
                            return true;
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // String.valueOf keeps a null message from breaking the log call and prints "null"
                // instead.
                Log.e("get_char_city:onError", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
