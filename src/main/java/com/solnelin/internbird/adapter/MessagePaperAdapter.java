/*
 * Feeds a ViewPager with the fragments of a given list, one page per entry in list order. The list
 * is kept by reference, and its size is the page count.
 */
package com.solnelin.internbird.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：按给定顺序显示列表中的页面
 */
public class MessagePaperAdapter extends FragmentPagerAdapter {
	private List<Fragment> list_fragment;

	public MessagePaperAdapter(FragmentManager fm, List<Fragment> list_fragment) {
		super(fm);
		this.list_fragment = list_fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return list_fragment.get(position);
	}

	@Override
	public int getCount() {
		return list_fragment.size();
	}
}
