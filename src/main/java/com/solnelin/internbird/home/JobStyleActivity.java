/*
 * Lets the user pick a job sub-type in two stages and hands it back to the caller. dhGetJobType
 * fetches a three-level tree into list_jobType: parent types, then their groups, then each group's
 * values. The parent types go into a grid. Tapping a parent hides the grid and fills a left list
 * with that parent's groups and a right list with one group's values. parentPos and is_first_layer
 * carry the chosen parent and the current stage between the listeners, and tapping a right-list
 * value returns its name and id with result code 11.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobStyleAdapter;
import com.solnelin.internbird.adapter.JobStyleLeftAdapter;
import com.solnelin.internbird.adapter.JobStyleRightAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubType;
import com.solnelin.internbird.bean.SubTypes;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class JobStyleActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llType;
    private TextView tvTypeName;
    private ImageView ivTypeImg;
    private GridView gvJobType;
    private LinearLayout llTypeLayout;
    private ListView lvLeft;
    private ListView lvRight;

    private JobStyleAdapter jobTypeAdapter;
    /**
     * Parsed tree from the server, shared by all three adapters and every callback; each index
     * passed to the adapters and callbacks is a position in this list.
     */
    private List<JobType> list_jobType ;
    private JobStyleLeftAdapter leftAdapter;
    private JobStyleRightAdapter rightAdapter;

    /**
     * True while the parent-type grid is the stage on view; set false when a parent is tapped and
     * back to true when the type name is tapped.
     */
    private boolean is_first_layer = true;//判断是否是第一层
    /**
     * Read only in the first stage, where each tap on the type name flips it to fold or unfold the
     * grid.
     */
    private boolean is_show = true;//显示隐藏

    /**
     * Index in list_jobType of the parent whose groups the left list shows; the left-list click
     * passes it on to the right adapter.
     */
    private int parentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_jobstyle);
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        // Created once here, so the request callback can clear and refill this same list instance.
        list_jobType = new ArrayList<>();
        leftAdapter = new JobStyleLeftAdapter(this);
        rightAdapter = new JobStyleRightAdapter(this);
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        llType = findView(R.id.ll_jsType);
        tvTypeName = findView(R.id.tv_jsTypeName);
        ivTypeImg = findView(R.id.iv_jsTypeImg);
        // Starts with the highlighted arrow because the grid begins visible and is_show begins
        // true.
        ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
        gvJobType = findView(R.id.gv_jsJobType);
        llTypeLayout = findView(R.id.ll_jsTypeLayout);
        lvLeft = findView(R.id.lv_jsLeft);
        lvRight = findView(R.id.lv_jsRight);
    }

    @Override
    public void initData() {
        tvTitle.setText("职位类别");
        // The grid gets an adapter only after this request succeeds, so it stays empty until then.
        dhGetJobType();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without calling setResult, so the caller receives no sub-type.
                MyActivityManager.getInstance().popOneActivity(JobStyleActivity.this);
            }
        });
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped group, and resetting the adapter makes the rows redraw
                // with the new colour.
                leftAdapter.setColor(position);
                lvLeft.setAdapter(leftAdapter);
                //点击左边的时候,左边显示，右边点击，返回id，退出当前页面
                rightAdapter.setRightList(parentPos, position, list_jobType);
                // The right list now shows the values of group position under parent parentPos;
                // for example, parentPos 2 and position 1 give the second group of the third
                // parent.
                lvRight.setAdapter(rightAdapter);
            }
        });
        tvTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the first stage each tap folds or unfolds the grid and swaps the text colour
                // and arrow image; the group lists stay hidden either way.
                if(is_first_layer){
                    is_show = !is_show;
                    if (is_show == false) {
                        gvJobType.setVisibility(View.GONE);
                        llTypeLayout.setVisibility(View.GONE);
                        tvTypeName.setTextColor(getResources().getColor(R.color.font_center_black));
                        ivTypeImg.setBackgroundResource(R.drawable.search_paixu);
                    } else {
                        gvJobType.setVisibility(View.VISIBLE);
                        llTypeLayout.setVisibility(View.GONE);
                        tvTypeName.setTextColor(getResources().getColor(R.color.font_green));
                        ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
                    }
                }else{
                    // From the second stage a tap returns to the grid and resets the label;
                    // is_show, the colour and the arrow keep their current values.
                    is_first_layer = true;
                    gvJobType.setVisibility(View.VISIBLE);
                    llTypeLayout.setVisibility(View.GONE);
                    tvTypeName.setText("选择类别");
                }
            }
        });
    }

    /**
     * Sends a signed GET for the type tree. The current time in milliseconds goes into the
     * app_timestamp header and, together with the path and method, into the MD5Util digest sent as
     * app_sign, so both headers come from the same value.
     */
    private void dhGetJobType() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/getJobType", "get");
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getJobType");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("get_job_type:onSuccess", result);
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(result);
                    int status = jObject.getInt("status");
                    // The tree is rebuilt only for this status; any other status leaves the list
                    // and grid as they were.
                    if (status == 10000) {
                        // Old entries are dropped first, so a repeated request does not append
                        // duplicates.
                        if (list_jobType.size() != 0) {
                            list_jobType.clear();
                        }
                        JSONObject jb = jObject.getJSONObject("data");
                        JSONArray ja = jb.getJSONArray("job_type");
                        // A missing key makes getInt, getString or getJSONArray throw
                        // JSONException, which jumps to the catch after the clear, leaving the
                        // list partly filled and no new adapter set.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb1 = ja.getJSONObject(i);
                            JobType jobType = new JobType();
                            jobType.setParent_type_id(jb1.getInt("parent_type_id"));
                            jobType.setParent_type_name(jb1.getString("parent_type_name"));

                            List<SubTypes> list_subTypes = new ArrayList<>();
                            JSONArray ja1 = jb1.getJSONArray("sub_types");
                            for (int j = 0; j < ja1.length(); j++) {
                                JSONObject jb2 = ja1.getJSONObject(j);
                                SubTypes subTypes = new SubTypes();
                                subTypes.setGroup_id(jb2.getInt("group_id"));
                                subTypes.setGroup_name(jb2.getString("group_name"));

                                List<SubType> list_type = new ArrayList<>();
                                JSONArray ja2 = jb2.getJSONArray("group_values");
                                // Innermost level: the selectable values, each carrying the id and
                                // name that are returned to the caller.
                                for (int k = 0; k < ja2.length(); k++) {
                                    JSONObject jb3 = ja2.getJSONObject(k);
                                    SubType subType = new SubType();
                                    subType.setSub_type_id(jb3.getInt("sub_type_id"));
                                    subType.setSub_type_name(jb3.getString("sub_type_name"));
                                    list_type.add(subType);
                                }
                                subTypes.setGroup_values(list_type);
                                list_subTypes.add(subTypes);
                            }
                            jobType.setSub_types(list_subTypes);
                            list_jobType.add(jobType);
                        }

                        // A new adapter and callback are created on each success, so the grid
                        // reflects the freshly parsed list.
                        jobTypeAdapter = new JobStyleAdapter(JobStyleActivity.this, list_jobType);
                        gvJobType.setAdapter(jobTypeAdapter);
                        jobTypeAdapter.setJobTypeCallback(new JobStyleAdapter.JobTypeCallBack() {
                            @Override
                            public void setTypePos(int pos) {
                                is_first_layer=false;
                                parentPos = pos;
                                gvJobType.setVisibility(View.GONE);
                                llTypeLayout.setVisibility(View.VISIBLE);
                                tvTypeName.setText(list_jobType.get(pos).getParent_type_name());

                                // The left list starts with group 0 highlighted and the right list
                                // starts on group 0's values, so both panes agree before any left
                                // tap.
                                leftAdapter.setLeftList(pos, list_jobType);
                                leftAdapter.setColor(0);
                                lvLeft.setAdapter(leftAdapter);

                                rightAdapter.setRightList(pos, 0, list_jobType);
                                lvRight.setAdapter(rightAdapter);

                                // The right-list callback is registered again on every parent tap,
                                // and its parent_pos overwrites parentPos.
                                rightAdapter.setJtRight(new JobStyleRightAdapter.JobTypeRightCallback() {
                                    @Override
                                    public void setJtRight(int parent_pos, int leftPos, int rightPos) {
                                        parentPos = parent_pos;
                                        tvTypeName.setText(list_jobType.get(parentPos).getParent_type_name());
                                        tvTypeName.setTextColor(getResources().getColor(R.color.font_green));
                                        gvJobType.setVisibility(View.VISIBLE);
                                        llTypeLayout.setVisibility(View.GONE);

                                        Intent data=new Intent();
                                        // Walks parent_pos, then leftPos, then rightPos through
                                        // the tree; for example, (0, 1, 2) picks the third value
                                        // of the second group of the first parent.
                                        data.putExtra("sub_type_name",list_jobType.get(parent_pos).getSub_types().get(leftPos).getGroup_values().get(rightPos).getSub_type_name());
                                        data.putExtra("sub_type_id",list_jobType.get(parent_pos).getSub_types().get(leftPos).getGroup_values().get(rightPos).getSub_type_id());
                                        // setResult has to run before the activity finishes for
                                        // the caller to get code 11 and these extras, which is why
                                        // it comes ahead of popOneActivity.
                                        setResult(11,data);
                                        MyActivityManager.getInstance().popOneActivity(JobStyleActivity.this);

                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text "null".
                Log.e("get_job_type:onError", String.valueOf(ex.getMessage()));
            }

            // Cancellation and completion change nothing, so the screen keeps whatever state it
            // already has.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
