/*
 * Edits the basic-info section of a resume: fills the form from a BasicInfo passed in the intent,
 * lets the user pick sex, birthday and province-city through popups, validates every field, and
 * hands the edited BasicInfo back to the caller with result code 31. When a resume id is stored in
 * preferences, the edits are first posted to the server, and the result is returned only after a
 * status of 10000. Otherwise the result is returned at once. The province list used by the place
 * popup is loaded from the server in the background when the data is initialized.
 */
package com.solnelin.internbird.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.BasicInfo;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Province;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowPlace;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BasicEditActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private Button btnOver;

    private EditText etName;
    private RelativeLayout rlSex;
    private EditText etSex;
    private RelativeLayout rlBirthday;
    private EditText etBirthday;
    private RelativeLayout rlPlace;
    private EditText etPlace;
    private EditText etPhone;
    private EditText etEmail;

    /**
     * Replaced in initData by the bean from the intent; the submit handler writes the form values
     * into it, and it is the object sent back to the caller.
     */
    private BasicInfo info;
    private long uId;
    private String auth_token;
    /**
     * Resume id from preferences; 0 selects the local-only path on submit, and any other value
     * selects the server update path.
     */
    private long rid;

    /**
     * Filled asynchronously by dhGetCity; the place popup indexes into it, so it is empty until
     * that request succeeds.
     */
    private List<Province> list_province;

    /**
     * Selected sex as the index into the sex popup list: 0 shows 女 and 1 shows 男, matching the
     * values read from BasicInfo.getMale().
     */
    private int male;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this runs before
        // super.onCreate is given the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState, R.layout.activity_basic_edit);
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);

        info = new BasicInfo();
        list_province = new ArrayList<Province>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_btnBack);
        tvTitle = findView(R.id.tv_btnTitle);
        btnOver = findView(R.id.btn_btnButton);

        etName = findView(R.id.et_beName);
        rlSex = findView(R.id.rl_beSex);
        etSex = findView(R.id.et_beSex);
        rlBirthday = findView(R.id.rl_beBirthday);
        etBirthday = findView(R.id.et_beBirthday);
        rlPlace = findView(R.id.rl_bePlace);
        etPlace = findView(R.id.et_bePlace);
        etPhone = findView(R.id.et_bePhone);
        etEmail = findView(R.id.et_beEmail);
    }

    @Override
    public void initData() {
        tvTitle.setText("基本信息");
        btnOver.setText("完成");

        // Depends on helper created in initBoot and on the views looked up in initView, so both
        // must already have run.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        rid = helper.getPreferenceLong("rid", 0);

        // The caller must pass a BasicInfo under intent_basic_info; every field below is read from
        // it.
        info = (BasicInfo) getIntent().getSerializableExtra("intent_basic_info");
        etName.setText(info.getName());
        // A male value other than 0 or 1 leaves the sex field empty, which the submit check then
        // rejects until a choice is made.
        male = info.getMale();
        if(info.getMale() == 0){
            etSex.setText("女");
        }else if(info.getMale() == 1){
            etSex.setText("男");
        }
        // Birthday is a long value where 0 means unset; the field then stays empty and must be
        // picked before submit.
        if(info.getBirthday()!=0){
            etBirthday.setText(VerifyUtil.dateChangeStr(info.getBirthday()));
        }
        etPlace.setText(info.getAddress());
        etPhone.setText(info.getPhone());
        etEmail.setText(info.getEmail());

        // Starts the province request now so the list can be ready before the user opens the place
        // popup; the call returns before the response arrives.
        dhGetCity();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(BasicEditActivity.this);
            }
        });

        //设置性别
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the popup reports a position, and that index is both the male
                // value and the label shown, so index 0 must stay 女 and 1 must stay 男.
                final List<String> list_sex = new ArrayList<String>();
                list_sex.add("女");
                list_sex.add("男");

                PopWindowBottom pb = new PopWindowBottom(BasicEditActivity.this, list_sex);
                pb.showAtLocation(rlSex, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int pos) {
                        male = pos;
                        etSex.setText(list_sex.get(pos));
                    }
                });
            }
        });

        //设置出生年月
        rlBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar localCalendar = Calendar.getInstance();
                // Seeds the picker with the date in the field, parsed with the same yyyy-MM-dd
                // pattern that onDateSet writes.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy-MM-dd", etBirthday.getText().toString()));
                DatePickerDialog dpd = new DatePickerDialog(BasicEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months and Calendar.MONTH are both zero-based, so monthOfYear
                        // passes straight through; picking 5 March 2000 gives monthOfYear 2, and
                        // the field shows 2000-03-05.
                        localCalendar.set(Calendar.YEAR, year);
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        localCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        etBirthday.setText(VerifyUtil.dateToStr("yyyy-MM-dd", localCalendar.getTime()));
                    }
                }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH));

                dpd.show();
            }
        });

        //设置所在地
        rlPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopWindowPlace place = new PopWindowPlace(BasicEditActivity.this, list_province);
                place.showAtLocation(rlPlace, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                place.setCallback(new PopWindowPlace.PlaceCallback() {
                    @Override
                    public void setProAndCity(int province, int city) {
                        // Province and city arrive as indices into list_province and its nested
                        // city list; choosing 0 then 1 joins the first province's name and that
                        // province's second city name with a hyphen.
                        etPlace.setText(list_province.get(province).getProvince_name()+"-"+
                                list_province.get(province).getList_city().get(city).getCity_name());
                        place.dismiss();
                    }
                });
            }
        });

        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a single toast; the
                // length checks count the raw text, while phone and email formats are checked on
                // trimmed text.
                if(etName.length() == 0){
                    ToastUtils.show(BasicEditActivity.this, "请输入姓名");
                }else if(etSex.length() == 0){
                    ToastUtils.show(BasicEditActivity.this, "请选择性别");
                }else if(etBirthday.length() == 0){
                    ToastUtils.show(BasicEditActivity.this, "请选择出生日期");
                }else if(etPlace.length() == 0){
                    ToastUtils.show(BasicEditActivity.this, "请选择籍贯");
                }else if(etPhone.length() == 0){
                    ToastUtils.show(BasicEditActivity.this, "请输入电话号码");
                }else if(!VerifyUtil.isMobile(etPhone.getText().toString().trim())){
                    ToastUtils.show(BasicEditActivity.this, "电话号码格式错误");
                }else if(etEmail.length() == 0){
                    ToastUtils.show(BasicEditActivity.this, "请输入邮箱");
                }else if(!VerifyUtil.isEmail(etEmail.getText().toString().trim())){
                    ToastUtils.show(BasicEditActivity.this, "邮箱格式错误");
                }else{
                    // The form is copied into info only after every check passes; the birthday
                    // string is turned back into the long form that BasicInfo stores.
                    info.setName(etName.getText().toString().trim());
                    info.setMale(male);
                    info.setBirthday(VerifyUtil.strToTime(etBirthday.getText().toString()));
                    info.setAddress(etPlace.getText().toString());
                    info.setPhone(etPhone.getText().toString().trim());
                    info.setEmail(etEmail.getText().toString().trim());

                    // With no stored resume id, the edits are only handed back to the caller; with
                    // one, the server update must succeed before dhUpdateRid returns the same
                    // result.
                    if(rid == 0){
                        //新建简历
                        Intent intent = new Intent();
                        intent.putExtra("intent_basic_info", info);
                        BasicEditActivity.this.setResult(31, intent);
                        MyActivityManager.getInstance().popOneActivity(BasicEditActivity.this);
                    }else {
                        //更新简历
                        dhUpdateRid();
                    }
                }
            }
        });
    }

    //更新简历
    private void dhUpdateRid() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature covers the timestamp, the exact request path including rid, and the
        // method, so the path here and the one in the URL below must stay identical.
        String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/update/"+rid, "post");
        RequestParams params = new RequestParams(
                getString(R.string.server_url) + "/v1/private/resume/update/"+rid);
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId+"");
        params.addHeader("auth_token", auth_token);
        // The edits travel as one form field, option, holding this JSON text; the values are read
        // again from the views, so they match what info received in the submit handler.
        JSONObject jb = new JSONObject();
        try {
            jb.put("name", etName.getText().toString().trim());
            jb.put("male", male);
            jb.put("birthday", VerifyUtil.strToTime(etBirthday.getText().toString()));
            jb.put("address", etPlace.getText().toString());
            jb.put("phone", etPhone.getText().toString().trim());
            jb.put("email", etEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("option", jb.toString());

        // The progress dialog is hidden in every callback, so each way the request can end clears
        // it.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Only status 10000 returns the result and closes the screen; any other status
                    // or a JSON error leaves the screen open with the dialog hidden.
                    if(status == 10000){
                        Intent intent = new Intent();
                        intent.putExtra("intent_basic_info", info);
                        BasicEditActivity.this.setResult(31, intent);
                        MyActivityManager.getInstance().popOneActivity(BasicEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
                Log.e("update_rid:error", String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }

    //获取地址列表
    private void dhGetCity() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Signed the same way as the update request, but this one sends no uid or auth_token
        // headers.
        String md5 = MD5Util.MD5(timestamp, "/v1/getCity", "get");
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getCity");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("getCity:success", result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    int status = jObject.getInt("status");
                    if(status == 10000){
                        // Expected shape: data.city is an array of provinces, each with
                        // province_id, province_name and its own city array of city_id and
                        // city_name entries.
                        JSONArray ja1 = jObject.getJSONObject("data").getJSONArray("city");
                        // Clearing first keeps a repeated response from appending the provinces a
                        // second time.
                        if (list_province.size() != 0){
                            list_province.clear();
                        }
                        for(int i=0; i<ja1.length(); i++){
                            JSONObject jb1 = ja1.getJSONObject(i);
                            Province province = new Province();
                            province.setProvince_id(jb1.getInt("province_id"));
                            province.setProvince_name(jb1.getString("province_name"));
                            JSONArray ja2 = jb1.getJSONArray("city");
                            List<City> list_city = new ArrayList<City>();
                            for (int j=0; j<ja2.length(); j++){
                                JSONObject jb2 = ja2.getJSONObject(j);
                                City city = new City();
                                city.setCity_id(jb2.getInt("city_id"));
                                city.setCity_name(jb2.getString("city_name"));
                                list_city.add(city);
                            }
                            province.setList_city(list_city);
                            // A province is added only after all of its cities parse; if a
                            // JSONException hits midway, the provinces added before it stay in the
                            // list.
                            list_province.add(province);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("getCity:error", String.valueOf(ex.getMessage()));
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
