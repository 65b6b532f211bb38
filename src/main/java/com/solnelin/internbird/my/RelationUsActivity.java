/*
 * Shows a fixed contact page titled "联系我们", registering itself with MyActivityManager on creation
 * and popping itself through the manager when the back row is tapped.
 */
package com.solnelin.internbird.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

public class RelationUsActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_relation_us);
        // Pushed here so that the back handler can pop this same instance through the manager.
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_rBack);
        tvTitle = findView(R.id.tv_rTitle);
    }

    @Override
    public void initData() {
        tvTitle.setText("联系我们");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the manager rather than finish(), keeping its activity
                // stack in step.
                MyActivityManager.getInstance().popOneActivity(RelationUsActivity.this);
            }
        });
    }
}
