/*
 * Shows the about screen: the title, this app's version name read from PackageManager, and entries
 * that go back, open a market intent from MarketUtil, or open RelationUsActivity. onCreate
 * registers the activity with MyActivityManager, and the back entry hands it back to the same
 * manager.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MarketUtil;
import com.solnelin.internbird.util.MyActivityManager;

public class AboutBirdActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvVersion;
    private RelativeLayout rlGrade;
    private RelativeLayout rlRelationUs;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState, R.layout.activity_aboutbird);
        MyActivityManager.getInstance ().pushOneActivity (this);
    }

    @Override
    public void initBoot () {

    }

    @Override
    public void initView () {
        llBack = (LinearLayout) findView (R.id.ll_abBack);
        tvTitle = (TextView) findView (R.id.tv_abTitle);
        tvVersion = (TextView) findView (R.id.tv_abVersion);
        rlGrade = (RelativeLayout) findView (R.id.rl_abGrade);
        rlRelationUs = (RelativeLayout) findView (R.id.rl_abRelationUs);
    }

    @Override
    public void initData () {
        tvTitle.setText ("关于实习鸟");
        // The version lookup uses this app's own package name. If NameNotFoundException is thrown,
        // it is only printed and tvVersion keeps its layout text.
        PackageManager pm = null;
        try {
            //获取应用版本名
            pm = getPackageManager ();
            PackageInfo pi = pm.getPackageInfo (getPackageName (), PackageManager.GET_CONFIGURATIONS);
            tvVersion.setText ("v" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace ();
        }
    }

    @Override
    public void initEvent () {
        llBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Back leaves through MyActivityManager.popOneActivity rather than finish(),
                // pairing with the push in onCreate.
                MyActivityManager.getInstance ().popOneActivity (AboutBirdActivity.this);
            }
        });
        rlGrade.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // 拿到intent
                final Intent i = MarketUtil.getIntent (AboutBirdActivity.this);
                Log.e ("", MarketUtil.judge (AboutBirdActivity.this, i) + "");
                if (!MarketUtil.judge (AboutBirdActivity.this, i)) {
                    startActivity (i);
                }
            }
        });
        rlRelationUs.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent (AboutBirdActivity.this, RelationUsActivity.class);
                startActivity (intent);
            }
        });
    }
}
