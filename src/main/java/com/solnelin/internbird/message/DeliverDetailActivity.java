/*
 * Shows one job application's summary from the Job passed in the intent, then fetches that
 * application's history from the server and lists it as a timeline. initData fills the header
 * views according to the job status and starts dhGetDeliveryDetail; its success callback refines
 * the status label and builds the record list. Records are added in a fixed order: unsuitable,
 * interview, contact, and last an always-present "HR已收到您的简历" entry dated with create_time. The
 * adapter is created in initData but filled and attached only when a status-10000 answer arrives.
 * Without a "job" extra nothing is shown or fetched.
 */
package com.solnelin.internbird.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.DeliverDetailAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.DeliverDetail;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ImgOptions;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;
import com.solnelin.internbird.widget.WithScrollListView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 投递详情
 */
public class DeliverDetailActivity extends BaseActivity {

    private LinearLayout llBack; //返回按钮
    private TextView tvTitle; //标题

    private LinearLayout llJob;
    private ImageView ivJobImg; //公司头像
    private TextView tvJobName, tvTime, tvCompanyName, tvCity, tvWorkDays, tvPay, tvStatus, tvAdditionContent, tvRequest;

    private LinearLayout llAddition; //不合适选项
    private WithScrollListView wslvDeliver; //投递记录列表

    private DeliverDetailAdapter deliverDetailAdapter;

    private List<DeliverDetail> list_deliver;
    private ProgressHttpNewDialog httpNewDialog;
    private PreferenceHelper helper;
    private long uId;
    private String auth_token;

    private Job job; //实习对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for anything the base
        // class does during its own onCreate.
        setContentView(R.layout.activity_deliver_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        httpNewDialog = new ProgressHttpNewDialog(this);
        helper = new PreferenceHelper(this);
        list_deliver = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        llJob = findView(R.id.ll_ddJob);
        ivJobImg = findView(R.id.iv_ddJobImg);
        tvJobName = findView(R.id.tv_ddJobName);
        tvTime = findView(R.id.tv_ddTime);
        tvCompanyName = findView(R.id.tv_ddCompanyName);
        tvCity = findView(R.id.tv_ddAddress);
        tvWorkDays = findView(R.id.tv_ddWeekDays);
        tvPay = findView(R.id.tv_ddPay);
        tvStatus = findView(R.id.tv_ddStatus);
        llAddition = findView(R.id.ll_ddAddition);
        tvAdditionContent = findView(R.id.tv_ddAdditionContent);
        tvRequest = findView(R.id.tv_ddRequest);
        wslvDeliver = findView(R.id.wslv_ddDeliver);
    }

    @Override
    public void initData() {
        tvTitle.setText("投递记录");

        // A user who is not stored gets uid 0 and an empty token, and both are still sent as
        // request headers.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");

        // The whole screen depends on this serialized extra, and a null skips both the header fill
        // and the request below.
        job = (Job) getIntent().getSerializableExtra("job");

        if (job != null) {
            x.image().bind(ivJobImg, job.getCompany_avatar(), ImgOptions.getOptions());
            tvJobName.setText(job.getName());
            /* 状态（1:投递成功2:待沟通3:邀请面试4:不合适） */
            switch (job.getStatus()) {
                case 1:
                    tvStatus.setText("【投递成功】");
                    // Statuses 1, 2 and 4 show the delivery date, while status 3 shows the
                    // interview date instead; all of them use the "MM月dd日" pattern.
                    tvTime.setText(VerifyUtil.timeToStr(job.getDelivery_time(), "MM月dd日"));
                    tvRequest.setVisibility(View.GONE);
                    llAddition.setVisibility(View.GONE);
                    break;
                case 2:
                    tvStatus.setText("【待沟通】");
                    tvTime.setText(VerifyUtil.timeToStr(job.getDelivery_time(), "MM月dd日"));
                    tvRequest.setVisibility(View.GONE);
                    llAddition.setVisibility(View.GONE);
                    break;
                case 3:
                    // Status 3 sets no label here; the label is filled in by the response handler.
                    tvTime.setText(VerifyUtil.timeToStr(job.getInterview_time(), "MM月dd日"));
                    llAddition.setVisibility(View.GONE);
                    tvRequest.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tvStatus.setText("【不合适】");
                    tvTime.setText(VerifyUtil.timeToStr(job.getDelivery_time(), "MM月dd日"));
                    tvRequest.setVisibility(View.GONE);
                    llAddition.setVisibility(View.VISIBLE);
                    break;
            }
            tvCompanyName.setText(job.getCompany_name());
            // For example, workdays 5 renders "  5天/周" and min 100, max 150 renders " 100-150/天"
            // on the lines below.
            tvCity.setText("  " + job.getCity());
            tvWorkDays.setText("  " + job.getWorkdays() + "天/周");
            tvPay.setText(" " + job.getMin_payment() + "-" + job.getMax_payment() + "/天");

            // The adapter receives the status when it is built, but it gets its rows only in the
            // response handler.
            deliverDetailAdapter = new DeliverDetailAdapter(this, job.getStatus());

            /* 获取职位投递详情 */
            dhGetDeliveryDetail(job.getJid());
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes this screen through the shared activity manager.
                MyActivityManager.getInstance().popOneActivity(DeliverDetailActivity.this);
            }
        });
        llJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the job header opens the job detail screen for the same jid, with
                // intent_type 2 and is_det false.
                Intent intent = new Intent(DeliverDetailActivity.this, JobDetailsActivity.class);
                intent.putExtra("intent_type", 2);
                intent.putExtra("is_det", false);
                intent.putExtra("job_id", job.getJid());
                startActivity(intent);
            }
        });
    }

    private void dhGetDeliveryDetail(int job_id) {
        // GET request that sends uid and auth_token as headers and the job id as the "jid"
        // parameter.
        RequestParams params = HttpHelp.getRequestParams(DeliverDetailActivity.this, "/v1/private/getDeliveryDetail", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("jid", job_id + "");

        // The dialog is hidden again in onSuccess and onError, but not in onCancelled.
        httpNewDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("success:delivery_detail", result);
                httpNewDialog.gone();

                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Any other status leaves the timeline empty and the list without an adapter.
                    if (status == 10000) {
                        JSONObject jb_data = jb.getJSONObject("data");

                        // For status 1 the label depends on recruit_type: 1 means a plain
                        // delivery, anything else an invitation. Status 3 gets 【通知面试】 here and
                        // keeps the interview text initData showed; 2 and 4 keep their labels. A
                        // present interview_info overwrites this label further down.
                        int recruit_type = jb_data.getInt("recruit_type");
                        if (job.getStatus() == 1) {
                            if (recruit_type == 1) {
                                tvStatus.setText("【投递成功】");
                            } else {
                                tvStatus.setText("【收到邀请】");
                            }
                        } else if (job.getStatus() == 3) {
                            tvStatus.setText("【通知面试】");
                        }

                        // create_time is read before the optional sections because it dates the
                        // final "received" entry.
                        long create_time = jb_data.getLong("create_time");

                        // The list is cleared first, so a repeated request cannot add duplicate
                        // entries.
                        if (list_deliver.size() != 0) {
                            list_deliver.clear();
                        }

                        // improper_info, interview_info and contact_info each arrive as JSON text
                        // inside a string, and the empty string means the section is absent. Each
                        // present one is parsed again with new JSONObject.
                        if (!jb_data.getString("improper_info").equals("")) {
                            JSONObject jb_improper = new JSONObject(jb_data.getString("improper_info"));
                            // The reason title fills the unsuitable panel, which initData makes
                            // visible only for status 4.
                            tvAdditionContent.setText(jb_improper.getString("reason_title"));

                            /* 不合适 */
                            DeliverDetail deliver_improper = new DeliverDetail();
                            deliver_improper.setUpdate_time(jb_improper.getLong("update_time"));
                            deliver_improper.setContent("简历被标记为不合适");
                            list_deliver.add(deliver_improper);
                        }

                        if (!jb_data.getString("interview_info").equals("")) {
                            JSONObject jb_interview = new JSONObject(jb_data.getString("interview_info"));
                            /* 面试 */
                            DeliverDetail deliver_interview = new DeliverDetail();
                            // The interview time is compared with System.currentTimeMillis, so it
                            // is treated as milliseconds, and a time equal to now counts as
                            // already held. For example, an interview one hour ago gives 【已面试】,
                            // and one tomorrow gives 【邀请面试】.
                            if (jb_interview.getLong("interview_time") <= System.currentTimeMillis()) {
                                /* 当前的时间戳大于面试时间，则已面试；反之，邀请面试 */
                                deliver_interview.setContent("已进行面试");
                                tvStatus.setText("【已面试】");
                            } else {
                                deliver_interview.setContent("收到面试邀请");
                                tvStatus.setText("【邀请面试】");
                            }
                            deliver_interview.setUpdate_time(jb_interview.getLong("update_time"));
                            list_deliver.add(deliver_interview);
                            // The full date and time, address, contact name and phone go into
                            // tvRequest, which initData shows only for status 3.
                            tvRequest.setText("面试时间：" + VerifyUtil.timeToStr(jb_interview.getLong("interview_time"), "yyyy.MM.dd HH:mm")
                                    + "\n面试地点：" + jb_interview.getString("address")
                                    + "\n联系人：" + jb_interview.getString("hr_name")
                                    + "\n联系电话：" + jb_interview.getString("hr_phone"));
                        }

                        if (!jb_data.getString("contact_info").equals("")) {
                            JSONObject jb_contact = new JSONObject(jb_data.getString("contact_info"));
                            /* 联系方式 */
                            DeliverDetail deliver_contact = new DeliverDetail();
                            deliver_contact.setUpdate_time(jb_contact.getLong("update_time"));
                            /* 包含email，没有email*/
                            if (jb_data.getString("contact_info").contains("hr_email")) {
                                deliver_contact.setContent("简历已通过筛选，三个工作日之内HR将与您沟通。" + "\n"
                                        + "联系人：" + jb_contact.getString("hr_name") + "\n"
                                        + "联系邮箱：" + jb_contact.getString("hr_email"));
                            } else {
                                deliver_contact.setContent("简历已通过筛选，三个工作日之内HR将与您沟通。若期限内，HR没联系您，" +
                                        "将在此开放HR联系方式");
                            }
                            list_deliver.add(deliver_contact);
                        }

                        /* 成功 */
                        DeliverDetail deliver_success = new DeliverDetail();
                        deliver_success.setUpdate_time(create_time);
                        deliver_success.setContent("HR已收到您的简历");
                        list_deliver.add(deliver_success);

                        deliverDetailAdapter.setDeliverData(list_deliver);
                        // The adapter is attached only after its data is set, so the first layout
                        // already shows the rows.
                        wslvDeliver.setAdapter(deliverDetailAdapter);
                    }
                } catch (JSONException e) {
                    // A missing key or a bad nested string stops processing here, and the list is
                    // then never attached.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure only the dialog is hidden, and the header keeps what initData showed.
                httpNewDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
