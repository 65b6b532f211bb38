package com.solnelin.internbird.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs the four init hooks in onCreateView. Subclasses inflate their own view first and then call
 * super.onCreateView, so the hooks can use it; nothing is inflated here.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initBoot();
        initView();
        initData();
        initEvent();
        return null;
    }

    public abstract void initBoot();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();
}
