/*
 * Edits one education entry of a resume in one of three modes chosen from intent extras: first
 * entry when the resume has none (is_edu_null), adding an entry, or editing and deleting an
 * existing one. The caller's full list arrives as "intent_edus", and save and delete change that
 * list in place. Outside first-entry mode, dhUpdateRid then uploads the whole list to the resume
 * update endpoint, and a server status of 10000 returns the list with result code 42. First-entry
 * mode skips the upload and returns the list at once with result code 32. initData relies on
 * helper from initBoot and the views from initView, so both must have run before it.
 */
package com.solnelin.internbird.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.util.ListSort;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MonPickerDialog;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.PopWindowBottom;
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

public class EduExpEditActivity extends BaseActivity {

    private LinearLayout llBack, llDelete;
    private TextView tvTitle;
    private Button btnOver;

    private EditText etName, etStage, etMajor, etStartTime, etEndTime;
    private RelativeLayout rlStage, rlStart, rlEnd;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;
    /**
     * Resume id from preferences, used both in the request URL and in the signed path.
     */
    private long rid;
    /**
     * Sent as the uid header and read from preferences, defaulting to 0 when absent.
     */
    private long uId;
    private String auth_token;

    private Education education;
    private List<Education> list_edu;
    /**
     * is_edu_add picks add over edit; the finish handler clears it after adding so later presses
     * edit the new entry.
     */
    private boolean is_edu_null, is_edu_add;

    /**
     * Stage choices shown in the bottom popup; the popup reports an index back into this same
     * list.
     */
    private List<String> list_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the window content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState, R.layout.activity_edu_exp_edit);
        // Registered with MyActivityManager; every exit path here leaves through popOneActivity.
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);

        education = new Education();
        list_edu = new ArrayList<>();

        list_et = new ArrayList<>();
        list_et.add("大专");
        list_et.add("本科");
        list_et.add("硕士");
        list_et.add("博士及以上");
        list_et.add("其他");
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_btnBack);
        tvTitle = findView(R.id.tv_btnTitle);
        btnOver = findView(R.id.btn_btnButton);

        etName = findView(R.id.et_eduName);
        rlStage = findView(R.id.rl_eduStage);
        etStage = findView(R.id.et_eduStage);
        etMajor = findView(R.id.et_eduMajor);
        rlStart = findView(R.id.rl_eduStart);
        etStartTime = findView(R.id.et_eduStartTime);
        rlEnd = findView(R.id.rl_eduEnd);
        etEndTime = findView(R.id.et_eduEndTime);
        llDelete = findView(R.id.ll_eduDelete);
    }

    @Override
    public void initData() {
        tvTitle.setText("教育经历");
        btnOver.setText("完成");
        uId = helper.getPreferenceLong("uid", 0L);
        auth_token = helper.getPreferenceString("auth_token", "");
        rid = helper.getPreferenceLong("rid", 0L);
        is_edu_null = getIntent().getBooleanExtra("is_edu_null", false);
        // Replaces the empty list from initBoot with the caller's entries; every later add, edit
        // and delete works on this list.
        list_edu = getIntent().getParcelableArrayListExtra("intent_edus");
        // With no stored entry yet there is nothing to remove, so delete is hidden in first-entry
        // mode and in add mode.
        if (is_edu_null) {
            llDelete.setVisibility(View.GONE);
        } else {
            is_edu_add = getIntent().getBooleanExtra("is_edu_add", false);
            if (!is_edu_add) {
                llDelete.setVisibility(View.VISIBLE);
                // In edit mode this entry's edu_id selects which list entries save and delete
                // touch. In add mode education stays a blank Education until the entry is added.
                education = getIntent().getParcelableExtra("edu");
                etName.setText(education.getSchool());
                etStage.setText(education.getStage());
                etMajor.setText(education.getMajor());
                etStartTime.setText(education.getStart_time());
                etEndTime.setText(education.getEnd_time());
            } else {
                llDelete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyActivityManager.getInstance().popOneActivity(EduExpEditActivity.this);
            }
        });

        rlStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected position indexes list_et, so the popup and this callback must both
                // use the same list.
                PopWindowBottom pb = new PopWindowBottom(EduExpEditActivity.this, list_et);
                pb.showAtLocation(rlStage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int position) {
                        etStage.setText(list_et.get(position));
                    }
                });
            }
        });

        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar localCalendar = Calendar.getInstance();
                // Parsing the current text lets the picker open at the month already chosen.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM", etStartTime.getText().toString()));
                DatePickerDialog.OnDateSetListener localOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // Only year and month are kept because the field shows yyyy.MM; month is
                        // zero-based in both DatePicker and Calendar, so it passes straight
                        // through, e.g. March 2019 arrives as y=2019, m=2 and is shown as 2019.03.
                        localCalendar.set(Calendar.YEAR, y);
                        localCalendar.set(Calendar.MONTH, m);
                        etStartTime.setText(VerifyUtil.dateToStr("yyyy.MM", localCalendar.getTime()));
                    }
                };
                new MonPickerDialog(EduExpEditActivity.this, localOnDateSetListener, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        rlEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar localCalendar = Calendar.getInstance();
                // Same flow as the start field, applied to the graduation month.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM", etEndTime.getText().toString()));
                DatePickerDialog.OnDateSetListener localOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        localCalendar.set(Calendar.YEAR, y);
                        localCalendar.set(Calendar.MONTH, m);
                        etEndTime.setText(VerifyUtil.dateToStr("yyyy.MM", localCalendar.getTime()));
                    }
                };
                new MonPickerDialog(EduExpEditActivity.this, localOnDateSetListener, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order and the first empty one gets its own prompt; nothing
                // is saved until all five have text.
                if (etName.length() == 0) {
                    ToastUtils.show(EduExpEditActivity.this, "请输入学校名称");
                } else if (etStage.length() == 0) {
                    ToastUtils.show(EduExpEditActivity.this, "请输入学历");
                } else if (etMajor.length() == 0) {
                    ToastUtils.show(EduExpEditActivity.this, "请输入专业名称");
                } else if (etStartTime.length() == 0) {
                    ToastUtils.show(EduExpEditActivity.this, "请输入入校时间");
                } else if (etEndTime.length() == 0) {
                    ToastUtils.show(EduExpEditActivity.this, "请输入毕业时间");
                } else {
                    if (!is_edu_null) {
                        if (is_edu_add) {
                            // After sorting ascending by edu_id the last entry holds the largest
                            // id, and the new id is one more, e.g. ids 1, 3, 2 sort to 1, 2, 3 and
                            // the new entry gets 4.
                            ListSort<Education> listSort = new ListSort<>();
                            listSort.Sort(list_edu, "getEdu_id", "asc");
                            Education ed = new Education();
                            ed.setEdu_id(list_edu.get(list_edu.size() - 1).getEdu_id() + 1);
                            ed.setSchool(etName.getText().toString().trim());
                            ed.setStage(etStage.getText().toString().trim());
                            ed.setMajor(etMajor.getText().toString().trim());
                            ed.setStart_time(etStartTime.getText().toString().trim());
                            ed.setEnd_time(etEndTime.getText().toString().trim());
                            list_edu.add(ed);
                            // From here on the added entry is edited, so pressing finish again
                            // after a failed upload does not add it a second time.
                            education = ed;
                            is_edu_add = false;
                        } else {
                            // Entries are matched by edu_id, and every entry carrying that id
                            // receives the form values.
                            for (int i = 0; i < list_edu.size(); i++) {
                                if (list_edu.get(i).getEdu_id() == education.getEdu_id()) {
                                    list_edu.get(i).setSchool(etName.getText().toString().trim());
                                    list_edu.get(i).setStage(etStage.getText().toString().trim());
                                    list_edu.get(i).setMajor(etMajor.getText().toString().trim());
                                    list_edu.get(i).setStart_time(etStartTime.getText().toString().trim());
                                    list_edu.get(i).setEnd_time(etEndTime.getText().toString().trim());
                                }
                            }
                        }
                        // list_edu is already changed here, before the upload result is known.
                        dhUpdateRid();
                    } else {
                        // The first entry always gets edu_id 1, which later additions count up
                        // from; it is not uploaded here but handed back to the caller.
                        Education ed = new Education();
                        ed.setEdu_id(1);
                        ed.setSchool(etName.getText().toString().trim());
                        ed.setStage(etStage.getText().toString().trim());
                        ed.setMajor(etMajor.getText().toString().trim());
                        ed.setStart_time(etStartTime.getText().toString().trim());
                        ed.setEnd_time(etEndTime.getText().toString().trim());
                        list_edu.add(ed);
                        Intent intent = new Intent();
                        // The cast works because getParcelableArrayListExtra returns an ArrayList.
                        intent.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
                        EduExpEditActivity.this.setResult(32, intent);
                        MyActivityManager.getInstance().popOneActivity(EduExpEditActivity.this);
                    }
                }
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one education entry must remain, so the last entry cannot be deleted;
                // the prompt says so.
                if (list_edu.size()>1) {
                    for (int i = 0; i < list_edu.size(); i++) {
                        // Removes the entry matching the edited edu_id, then the remaining list is
                        // uploaded.
                        if (list_edu.get(i).getEdu_id() == education.getEdu_id()) {
                            list_edu.remove(i);
                        }
                    }
                    dhUpdateRid();
                } else {
                    ToastUtils.show(EduExpEditActivity.this, "教育经历为必填项，至少有一条");
                }
            }
        });
    }

    private void dhUpdateRid() {
        // One timestamp serves both the header and the signature, so both must use the same value.
        String app_timestamp = String.valueOf(System.currentTimeMillis());
        // This path has to match the path of the request URL below, since it is the one signed.
        String sign_url = "/v1/private/resume/update/" + rid;
        // Request signature over timestamp, path and method
        String local_sign = MD5Util.MD5(app_timestamp, sign_url, "post");
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/update/" + rid);
        params.addHeader("app_timestamp", app_timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", local_sign);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);

        // Sends every entry, not only the edited one, with edu_id as a string; if a put fails,
        // that entry is left out of the array because ja.put comes last.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < list_edu.size(); i++) {
            JSONObject jParams = new JSONObject();
            try {
                jParams.put("edu_id", list_edu.get(i).getEdu_id() + "");
                jParams.put("school", list_edu.get(i).getSchool());
                jParams.put("major", list_edu.get(i).getMajor());
                jParams.put("stage", list_edu.get(i).getStage());
                jParams.put("start_time", list_edu.get(i).getStart_time());
                jParams.put("end_time", list_edu.get(i).getEnd_time());
                ja.put(jParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jb = new JSONObject();
        try {
            // The array is stored as a string and this object is serialized again into the option
            // form field, so the server receives JSON nested inside a string.
            jb.put("education_detail", ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.addBodyParameter("option", jb.toString());
        // The progress dialog is shown before the post, and each callback hides it.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.getInt("status");
                    // Only status 10000 sets the result and closes the screen; any other status
                    // leaves it open with list_edu already changed.
                    if (status == 10000) {
                        // Stored as true after the update succeeds.
                        helper.setPreferenceBoolean("is_vitae_resume", true);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
                        EduExpEditActivity.this.setResult(42, intent);
                        MyActivityManager.getInstance().popOneActivity(EduExpEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are only logged; the screen stays open and the user may press finish
                // again.
                httpLocalDialog.gone();
                Log.e("update_rid:error", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }
}
