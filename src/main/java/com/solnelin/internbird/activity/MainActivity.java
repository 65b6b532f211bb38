/*
 * Main screen: a FragmentTabHost with home, message and my tabs, each tab built from a layout with
 * an icon and a label. onResume can jump to a tab that another screen asked for through the
 * "fra_id" preference. The back key has to be pressed twice within two seconds to finish the
 * activity. The analytics agent is told of each resume and pause.
 */
package com.solnelin.internbird.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelin.internbird.R;
import com.solnelin.internbird.home.HomeFragment;
import com.solnelin.internbird.message.MessageFragment;
import com.solnelin.internbird.my.MyFragment;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：程序主界面
 * 
 */
public class MainActivity extends FragmentActivity {
	private FragmentTabHost mTabHost;
	private TabWidget mTabWidget;

	/**
	 * tab_images and tab_names are matched by index, so both arrays must keep the same tab order
	 * as doBundle.
	 */
	private int[] tab_images = new int[] { R.drawable.tab_home, R.drawable.tab_message, R.drawable.tab_my };
	private String[] tab_names = new String[] { "首页", "消息", "我的" };
	private long mExitTime;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before doBundle, because addTab needs the fragment manager and the
		// container id.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		doBundle();
		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setStripEnabled(false);
		// setShowDividers exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
	}

	// 兼容4.4版本
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags
		// unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initData() {

	}

	private void initEvent() {

	}

	/**
	 * 添加三个标签页及其Fragment，每个Fragment使用各自的Bundle
	 */
	private void doBundle() {
		Bundle b = new Bundle();
		b.putString("key", "首页");
		// The second setIndicator replaces the empty label, so each tab shows the inflated
		// icon-and-text view.
		mTabHost.addTab(mTabHost.newTabSpec("Tab1").setIndicator("").setIndicator(Indicator(tab_names[0], tab_images[0])),
				HomeFragment.class, b);

		Bundle b1 = new Bundle();
		b1.putString("key", "消息");
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("").setIndicator(Indicator(tab_names[1], tab_images[1])),
				MessageFragment.class, b1);

		Bundle b2 = new Bundle();
		b2.putString("key", "我的 ");
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("").setIndicator(Indicator(tab_names[2], tab_images[2])),
				MyFragment.class, b2);
	}

	private View Indicator(String text, int id) {
		// A fresh view is inflated on every call, so each tab owns its own indicator.
		View v = getLayoutInflater().inflate(R.layout.tab_layout, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.iv_tab);
		imageView.setImageResource(id);
		TextView textView = (TextView) v.findViewById(R.id.tv_tabName);
		textView.setText(text);
		return v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceHelper helper = new PreferenceHelper(this);
		// A stored value n greater than 0 selects tab n - 1: for example, 2 selects index 1, the
		// message tab. The value is then reset to 0, so the jump happens only once.
		int fra_id = helper.getPreferenceInt("fra_id", 0);
		if (fra_id > 0) {
			mTabHost.setCurrentTab(fra_id - 1);
			helper.setPreferenceInt("fra_id", 0);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint. A second press
			// within 2000 ms finishes the activity, and a later press just shows the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				Toast.makeText(this, "退出程序", Toast.LENGTH_SHORT).show();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
