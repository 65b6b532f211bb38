/*
 * Lets the user enter or edit the internship preferences of a resume: desired position, job
 * category, city, daily pay band, days per week and duration. Choices from the bottom pickers and
 * from the category and city screens are written both into the text fields and into one
 * InternExpect object kept for the whole screen. The stored rid picks the mode: when nonzero the
 * passed-in InternExpect is shown and, on confirm, posted to the resume update endpoint before
 * closing; when zero a new InternExpect is filled and handed straight back. In both cases the
 * caller gets the object under "intent_intern" with result code 33.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.InternExpect;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ExpectInternActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private Button btnOver;

    private EditText etJob;
    private EditText etJobType;
    private EditText etAddress;
    private EditText etPay;
    private EditText etDays;
    private EditText etMonths;
    private RelativeLayout rlJobType;
    private RelativeLayout rlAddress;
    private RelativeLayout rlDayPay;
    private RelativeLayout rlWeekDays;
    private RelativeLayout rlMonths;

    private List<String> list_pay; //期望实习日薪
    private List<String> list_days; //每周实习天数
    private List<String> list_months; //期望实习月份

    private String position_type;
    /**
     * The one object every picker and result handler writes into; it is what gets returned to the
     * caller or sent to the server.
     */
    private InternExpect internExpect;

    private PreferenceHelper helper;
    private long uId;
    private String auth_token;
    /**
     * Resume id from preferences; 0 means create mode, any other value means edit mode and forms
     * part of the update path.
     */
    private long rid;

    /**
     * City id and name are kept apart from internExpect because the update request reads them from
     * these fields.
     */
    private int city_id;
    private String city_name;

    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_expect_intern);
        // Pairs with the popOneActivity calls that close this screen.
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
        // The order of these labels matters: a picker position indexes them, the pay position is
        // mapped to a min_payment code, and the days and months positions become days_type and
        // dur_type as position plus one.
        list_pay = new ArrayList<>();
        list_pay.add("不限");
        list_pay.add("0-50");
        list_pay.add("50-100");
        list_pay.add("100-200");
        list_pay.add("200-500");
        list_pay.add("500以上");
        list_days = new ArrayList<>();
        list_days.add("1-2天");
        list_days.add("3天");
        list_days.add("4天");
        list_days.add("5天");
        list_days.add("6-7天");
        list_months = new ArrayList<>();
        list_months.add("一个月");
        list_months.add("二个月");
        list_months.add("三个月");
        list_months.add("三个月以上");
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_btnBack);
        tvTitle = findView(R.id.tv_btnTitle);
        btnOver = findView(R.id.btn_btnButton);

        etJob = findView(R.id.et_eiJob);
        rlJobType = findView(R.id.rl_eiJobType);
        etJobType = findView(R.id.et_eiJobType);
        rlAddress = findView(R.id.rl_eiAddress);
        etAddress = findView(R.id.et_eiAddress);
        rlDayPay = findView(R.id.rl_eiDayPay);
        etPay = findView(R.id.et_eiPay);
        rlWeekDays = findView(R.id.rl_eiWeekDays);
        etDays = findView(R.id.et_eiDays);
        rlMonths = findView(R.id.rl_eiMonths);
        etMonths = findView(R.id.et_eiMonths);
    }

    @Override
    public void initData() {
        tvTitle.setText("期望实习");
        btnOver.setText("完成");

        // Missing keys fall back to 0 and an empty string, so a user with no stored rid lands in
        // create mode.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        rid = helper.getPreferenceLong("rid", 0);
        if(0 != rid) { //已创建简历，进入修改模式
            // Edit mode needs the caller to pass the current InternExpect under "intent_intern";
            // the reads below use it directly.
            internExpect = (InternExpect) getIntent().getSerializableExtra("intent_intern");
            etJob.setText(internExpect.getPosition()); //职位名称
            // Prefers the category's display name and falls back to the raw position_type when no
            // name was stored.
            if(!TextUtils.isEmpty(internExpect.getPosition_name())) {
                etJobType.setText(internExpect.getPosition_name()); //职业类别
            } else {
                etJobType.setText(internExpect.getPosition_type());
            }
            etAddress.setText(internExpect.getCity());
            // Reverse of the pay picker mapping: the stored lower bound picks the label, e.g. 50
            // gives "50-100" and 1 gives "0-50"; any other value leaves the field empty, which the
            // confirm check then treats as no pay chosen.
            switch (internExpect.getMin_payment()) {
                case 0:
                    etPay.setText("不限");
                    break;
                case 1:
                    etPay.setText("0-50");
                    break;
                case 50:
                    etPay.setText("50-100");
                    break;
                case 100:
                    etPay.setText("100-200");
                    break;
                case 200:
                    etPay.setText("200-500");
                    break;
                case 500:
                    etPay.setText("500以上");
                    break;
                default:
                    break;
            }
            // days_type and dur_type are 1-based, so days_type 3 shows list_days.get(2), "4天", and
            // dur_type 4 shows "三个月以上"; a value outside 1..5 or 1..4 throws
            // IndexOutOfBoundsException.
            etDays.setText(list_days.get(internExpect.getDays_type() - 1));
            etMonths.setText(list_months.get(internExpect.getDur_type() - 1));

            // Seeds the values the update request sends, so an unchanged city is sent again as it
            // was.
            city_id = internExpect.getCity_id();
            city_name = internExpect.getCity();
        } else { //未创建简历
            internExpect = new InternExpect();
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so no edits reach the caller.
                MyActivityManager.getInstance().popOneActivity(ExpectInternActivity.this);
            }
        });
        rlJobType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpectInternActivity.this, VitaeJobTypeActivity.class);
                // Request code 30 is not checked on return; onActivityResult matches this screen's
                // reply by result code 43.
                startActivityForResult(intent, 30);
            }
        });
        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpectInternActivity.this, CityActivity.class);
                // The city screen's reply is recognised by result code 10, not by this request
                // code.
                startActivityForResult(intent, 10);
            }
        });
        rlDayPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap and reports the chosen index through
                // setPopPos.
                PopWindowBottom pb = new PopWindowBottom(ExpectInternActivity.this, list_pay);
                pb.showAtLocation(rlDayPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int pos) {
                        etPay.setText(list_pay.get(pos));
                        // Turns the chosen index into the lower bound of the pay band, e.g.
                        // position 3 ("100-200") stores 100; "不限" stores 0 and "0-50" stores 1 so
                        // the two stay distinct.
                        switch (pos) {
                            case 0: //不限
                                internExpect.setMin_payment(0);
                                break;
                            case 1: //0-50
                                internExpect.setMin_payment(1);
                                break;
                            case 2: //50-100
                                internExpect.setMin_payment(50);
                                break;
                            case 3: //100-200
                                internExpect.setMin_payment(100);
                                break;
                            case 4: //200-500
                                internExpect.setMin_payment(200);
                                break;
                            case 5: //500以上
                                internExpect.setMin_payment(500);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        rlWeekDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindowBottom pb = new PopWindowBottom(ExpectInternActivity.this, list_days);
                pb.showAtLocation(rlDayPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int pos) {
                        // The label gets a per-week suffix; the stored code is 1-based, so
                        // position 0 ("1-2天") becomes days_type 1.
                        etDays.setText(list_days.get(pos) + "/周");
                        internExpect.setDays_type(pos + 1);
                    }
                });
            }
        });
        rlMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindowBottom pb = new PopWindowBottom(ExpectInternActivity.this, list_months);
                pb.showAtLocation(rlDayPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int pos) {
                        etMonths.setText(list_months.get(pos));
                        // 1-based code, e.g. position 3 ("三个月以上") becomes dur_type 4.
                        internExpect.setDur_type(pos + 1);
                    }
                });
            }
        });
        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and stop at the first empty one, so only one toast
                // shows; the job category is not required.
                if(etJob.length() == 0) {
                    ToastUtils.show(ExpectInternActivity.this, "请输入期望实习职位");
                } else if(etAddress.length() == 0) {
                    ToastUtils.show(ExpectInternActivity.this, "请输入期望实习城市");
                } else if(etPay.length() == 0) {
                    ToastUtils.show(ExpectInternActivity.this, "请选择期望日薪");
                } else if(etDays.length() == 0) {
                    ToastUtils.show(ExpectInternActivity.this, "请选择期望每周实习天数");
                } else if(etMonths.length() == 0) {
                    ToastUtils.show(ExpectInternActivity.this, "请选择期望实习月数");
                } else {
                    // The typed position is only read here, so text is copied into the object only
                    // when the user confirms.
                    internExpect.setPosition(etJob.getText().toString().trim());
                    if(0 != rid) { //修改模式
                        // Edit mode closes only after the server accepts the change; create mode
                        // returns the object to the caller without any request.
                        dhUpdateRid();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("intent_intern", internExpect);
                        // Same reply as the edit path sends after a successful update: code 33
                        // with the object under "intent_intern".
                        setResult(33, data);
                        MyActivityManager.getInstance().popOneActivity(ExpectInternActivity.this);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode only and reads data without a null check, so a child finishing
        // with code 10 or 43 must attach its extras.
        if(resultCode == 10) { //选择城市界面的返回码
            City city = (City) data.getSerializableExtra("intent_city");
            etAddress.setText(city.getCity_name());
            city_id = city.getCity_id();
            city_name = city.getCity_name();
            // The city goes both into the fields the update request reads and into the returned
            // object.
            internExpect.setCity(city.getCity_name());
            internExpect.setCity_id(city.getCity_id());
        } else if(resultCode == 43) {
            String name = data.getStringExtra("job_type_name");
            etJobType.setText(name);
            // The category id goes to position_type and the name to position_name, matching the
            // name-first display in initData.
            position_type = data.getStringExtra("job_type_id");
            internExpect.setPosition_type(position_type); //职能ID
            internExpect.setPosition_name(name);
        }
    }

    /**
     * Posts the expectation to the resume update endpoint for rid and, only on a response status
     * of 10000, returns the object with code 33 and closes; any other outcome leaves the screen
     * open with the dialog hidden.
     */
    private void dhUpdateRid() {
        // The same timestamp feeds the signature and the app_timestamp header, so both must come
        // from this one value.
        String time_current = String.valueOf(System.currentTimeMillis());
        // The signature input is the timestamp, the request path including rid, and the method
        // name; this path must match the one in the URL below.
        String sign = MD5Util.MD5(time_current, "/v1/private/resume/update/" + rid, "post");

        // The fields are sent as one JSON string in the "option" body parameter; if a put fails,
        // the exception is only printed and the keys after it are left out.
        JSONObject jParams = new JSONObject();
        try {
            // City values come from the fields, the position from the text box, and the pay, days
            // and duration codes from internExpect.
            jParams.put("intern_expect_cid", city_id);
            jParams.put("intern_expect_city", city_name);
            jParams.put("intern_expect_position", etJob.getText().toString().trim());
            jParams.put("intern_expect_position_type", internExpect.getPosition_type());
            jParams.put("intern_expect_min_payment", internExpect.getMin_payment());
            jParams.put("intern_expect_days_type", internExpect.getDays_type());
            jParams.put("intern_expect_dur_type", internExpect.getDur_type());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/update/" + rid);
        params.addHeader("app_timestamp", time_current);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", sign);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        // Shown before the request; each outcome callback hides it, and xUtils also calls
        // onFinished afterwards, which hides it again.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
                Log.e("update_rid:error", String.valueOf(ex.getMessage()));
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }

            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject json_result = new JSONObject(result);
                    int status = json_result.getInt("status");
                    // 10000 is the only status taken as success; any other status leaves the
                    // screen open with no message.
                    if(status == 10000) {
                        Log.e("type", String.valueOf(internExpect.getPosition_type()));
                        Intent data = new Intent();
                        data.putExtra("intent_intern", internExpect);
                        setResult(33, data);
                        MyActivityManager.getInstance().popOneActivity(ExpectInternActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
