/*
 * Runs onCreate, then initBoot, initView, initData and initEvent in order, and reports each page
 * and session to MobclickAgent on resume and pause, using the running activity's name as the page
 * name.
 */
package com.solnelin.internbird.base;

import android.app.Activity;
import android.os.Bundle;

import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(this);
        // No layout is set on this path, so setContentView must happen in initBoot, or in initView
        // before any view is looked up.
        initBoot();
        initView();
        initData();
        initEvent();

    }

    /**
     * Sets the layout after Activity's onCreate, then runs the four hooks. Unlike the one-argument
     * form it does not push onto MyActivityManager; its callers push for themselves.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResID) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        initBoot();
        initView();
        initData();
        initEvent();
    }

    public abstract void initBoot();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    /**
     * Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
     * result is assigned.
     */
    public <T> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(this));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page under a name taken the same way as at resume, pairing each onPageStart
        // with an onPageEnd.
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(this));
        MobclickAgent.onPause(this);
    }
}
