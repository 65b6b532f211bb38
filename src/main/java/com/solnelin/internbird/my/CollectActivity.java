/*
 * Screen with two tabs that show either the job collection list or the company collection list in
 * one container. `onCreate` runs the four init steps in order; each step uses the fields set by
 * the one before it. The first view adds the job fragment. Each tab tap then swaps the container's
 * fragment and changes the tab text colours. Resume and pause are reported to the analytics agent.
 */
package com.solnelin.internbird.my;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.util.MyActivityManager;
import com.umeng.analytics.MobclickAgent;

public class CollectActivity extends FragmentActivity {
	private LinearLayout llBack;
	private TextView tvJob;
	private TextView tvCompany;
	private Button btnClear;

	private FragmentTransaction transaction;
	private JobCollectFragment jobFragment;
	private CompanyCollectFragment companyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		MyActivityManager.getInstance().pushOneActivity(this);

		// Fragments must exist before `initData` adds one, and views must be found before
		// `initEvent` attaches listeners.
		initBoot();
		initView();
		initData();
		initEvent();
	}

	private void initBoot() {
		// Created once and reused; switching tabs re-attaches these same instances instead of
		// making new ones.
		jobFragment = new JobCollectFragment();
		companyFragment = new CompanyCollectFragment();
	}

	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.ll_cBack);
		tvJob = (TextView) findViewById(R.id.tv_cJob);
		tvCompany = (TextView) findViewById(R.id.tv_cCompany);
		btnClear = (Button) findViewById(R.id.btn_cClear);

		// The clear button is hidden from the start, and its listener does nothing.
		btnClear.setVisibility(View.GONE);

	}

	private void initData() {
		transaction = getSupportFragmentManager().beginTransaction();
		// The first display uses add; later tab taps use replace, which removes whichever fragment
		// is showing.
		transaction.add(R.id.fl_collect, jobFragment);
		transaction.commit();
	}

	private void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(CollectActivity.this);
			}
		});

		tvJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvJob.setTextColor(getResources().getColor(R.color.font_big_black));
				tvCompany.setTextColor(getResources().getColor(R.color.font_small_black));

				// A new transaction is started on every tap because a committed
				// FragmentTransaction cannot be committed again.
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fl_collect, jobFragment);
				transaction.commit();
			}
		});

		tvCompany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvJob.setTextColor(getResources().getColor(R.color.font_small_black));
				tvCompany.setTextColor(getResources().getColor(R.color.font_big_black));

				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fl_collect, companyFragment);
				transaction.commit();
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking needs the resume and pause calls to pair up, one each per lifecycle
		// event.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
