/*
 * Shows a list of strings passed in by the caller and returns the position of the tapped row. The
 * caller's intent_sub code (12, 13 or 14) picks the title in initData, and the click listener
 * sends the same code back as the result code, with the row index in intent_pos.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SubAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

public class SubActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private ListView lvSub;
    private SubAdapter subAdapter;

    /**
     * Row texts from the intent_sub_array extra; they are only displayed, and only a row index is
     * returned.
     */
    private String[] array_sub;//请求的数据
    /**
     * Code from the intent_sub extra, 0 when it is absent; it picks the title and is reused as the
     * result code.
     */
    private int sub;//判断的标志码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_sub);
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        lvSub = findView(R.id.lv_sub);
    }

    @Override
    public void initData() {
        sub = getIntent().getIntExtra("intent_sub", 0);
        array_sub = getIntent().getStringArrayExtra("intent_sub_array");
        // Codes 12, 13 and 14 all build the same adapter from array_sub and differ only in the
        // title; any other code, including the default 0, leaves lvSub without an adapter, so
        // there are no rows to tap and no result is set.
        switch (sub) {
            case 12:
                tvTitle.setText("订阅职位学历");
                subAdapter = new SubAdapter(this, array_sub);
                lvSub.setAdapter(subAdapter);
                break;
            case 13:
                tvTitle.setText("订阅职位日薪");
                subAdapter = new SubAdapter(this, array_sub);
                lvSub.setAdapter(subAdapter);
                break;
            case 14:
                tvTitle.setText("每周实习天数");
                subAdapter = new SubAdapter(this, array_sub);
                lvSub.setAdapter(subAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without calling setResult, so the caller gets no position.
                MyActivityManager.getInstance().popOneActivity(SubActivity.this);
            }
        });
        lvSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result code always equals sub; for example, with sub 13, a tap on the third
                // row returns code 13 with intent_pos 2, and the result is set before the activity
                // is popped.
                switch (sub) {
                    case 12:
                        Intent data1 = new Intent();
                        data1.putExtra("intent_pos", position);
                        setResult(12, data1);
                        MyActivityManager.getInstance().popOneActivity(SubActivity.this);
                        break;
                    case 13:
                        Intent data2 = new Intent();
                        data2.putExtra("intent_pos", position);
                        setResult(13, data2);
                        MyActivityManager.getInstance().popOneActivity(SubActivity.this);
                        break;
                    case 14:
                        Intent data3 = new Intent();
                        data3.putExtra("intent_pos", position);
                        setResult(14, data3);
                        MyActivityManager.getInstance().popOneActivity(SubActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
