/*
 * Base activity that registers itself with MyActivityManager on create, then calls initBoot,
 * initView, initData and initEvent in that order. It sets no layout, so a subclass must call
 * setContentView before it looks up views.
 */
package com.solnelin.internbird.base;

import android.app.Activity;
import android.os.Bundle;

import com.solnelin.internbird.util.MyActivityManager;

public abstract class BActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(this);
        initBoot();
        initView();
        initData();
        initEvent();
    }

    public abstract void initBoot();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public <T> T findView(int id) {
        return (T) findViewById(id);
    }
}
