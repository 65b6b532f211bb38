/*
 * Shows a paged list of companies matching a city and an optional keyword, fetched from the
 * "/v1/c/search" endpoint. The city and keyword come from SearchShowActivity on start and are
 * replaced whenever a "com.solnelin.internbird.home.SEARCH" broadcast arrives. The first load,
 * pull-to-refresh and the broadcast all restart at page 1, while scrolling to the bottom fetches
 * the next page. Every request goes through dhCSearch, which tags it with a sequence number so
 * only the latest reply updates the list; the page-one reply supplies the page count and a
 * timestamp sent back as a header on later pages.
 */
package com.solnelin.internbird.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CompanyAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Company;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchCompanyFragment extends BaseFragment {

	private View mView,vFooter;
	// View.
	private SwipeRefreshLayout srlCompany;
	private ListView lvCompany;
	private TextView tvFooterContent;
	private CompanyReceiver companyReceiver;

	private CompanyAdapter companyAdapter;
	/**
	 * pages is the total reported by the page-one reply, page is the next page to request, and
	 * reqSeq counts requests so stale replies can be told apart.
	 */
	private int pages, page = 1, reqSeq;
	private boolean isLoading;
	/**
	 * Timestamp from the page-one reply, echoed in the intern_list_ts header on every later page
	 * request.
	 */
	private long timestamp;
	private List<Company> list_search_company;

	private int city_id =0;
	private String key;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused when the fragment's view is recreated; it is
		// detached from its old parent first because a View already attached to one parent cannot
		// be added to another.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_search_company, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void initBoot() {
		list_search_company = new ArrayList<Company>();
		companyReceiver=new CompanyReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.solnelin.internbird.home.SEARCH");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		getActivity().registerReceiver(companyReceiver, intentFilter);
	}

	@Override
	public void initView() {
		srlCompany = (SwipeRefreshLayout) mView.findViewById(R.id.srl_company);
		srlCompany.setColorSchemeResources(R.color.font_green);
		lvCompany = (ListView) mView.findViewById(R.id.lv_company);
		vFooter = getActivity().getLayoutInflater().inflate(
				R.layout.srlayout_footer, null);
		tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
	}

	@Override
	public void initData() {
		city_id=((SearchShowActivity)getActivity()).getCity().getCity_id();
		key=((SearchShowActivity)getActivity()).getKey();
		companyAdapter = new CompanyAdapter(getActivity());
		dhCSearch();
	}

	@Override
	public void initEvent() {

		srlCompany.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The page-one reply re-adds the footer if there is more than one page, so it is
				// dropped here first.
				page = 1;
				if (lvCompany.getFooterViewsCount() != 0) {
					lvCompany.removeFooterView(vFooter);
				}
				dhCSearch();
			}
		});

		lvCompany.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this fires when the footer row is visible.
					// With pages 3, the first reply sets page 2, then 3, then 4, and at 4 the page
					// <= pages check stops further loads.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (pages > 1) {
							if (page <= pages && !isLoading) {
								dhCSearch();
							}
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						DetailWebActivity.class);
				intent.putExtra("intent_type", 1);
				// The footer is added as not selectable, so position always indexes
				// list_search_company.
				intent.putExtra("company_id", list_search_company.get(position)
						.getCid());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PackageUtil
				.getRunningActivityName(getActivity()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PackageUtil
				.getRunningActivityName(getActivity()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != companyReceiver) {
			getActivity().unregisterReceiver(companyReceiver);
		}
	}

	private void dhCSearch() {

		RequestParams params=HttpHelp.getRequestParams(getActivity(), "/v1/c/search", "get");
		params.addBodyParameter("cid", city_id+"");
		if (!TextUtils.isEmpty(key)) {
			params.addBodyParameter("k", key);
		}
		params.addBodyParameter("page", page + "");
		
		if (page > 1) {
			params.addHeader("intern_list_ts", timestamp +"");
		}
		// reqPage freezes the page this request asked for, since page may change before the reply
		// arrives; seq marks this as the newest request.
		final int reqPage = page, seq = ++reqSeq;
		isLoading = true;

		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				srlCompany.setRefreshing(false);
			}

			@Override
			public void onFinished() {
				// Only the newest request clears isLoading, so an older request finishing late
				// cannot let a duplicate page load start.
				if (seq == reqSeq) isLoading = false;
			}

			@Override
			public void onSuccess(String result) {
				Log.e("s:c_search", result);
				// A reply that is no longer the latest, such as a page-two load overtaken by a
				// refresh, is dropped whole.
				if (seq != reqSeq) return;
				srlCompany.setRefreshing(false);
				try {
					JSONObject jb = new JSONObject(result);
					if (jb.getInt("status") == 10000) {
						JSONObject jb_data = jb.getJSONObject("data");
						List<Company> list = JSON.parseArray(
								jb_data.getString("companies"), Company.class);
						if (reqPage == 1) {
							if (list_search_company.size() != 0) {
								list_search_company.clear();
							}
							list_search_company.addAll(list);
							companyAdapter.setCompanyList(list_search_company);
							
							pages = jb_data.getInt("pages");
							if (pages > 1) {
								// The footer is added before setAdapter, which older Android
								// versions require for ListView footers.
								lvCompany.addFooterView(vFooter, null, false);
								tvFooterContent.setText("正在加载...");
							}
							lvCompany.setAdapter(companyAdapter);
							
							timestamp = jb_data.getLong("timestamp");
							page = reqPage + 1;
						} else {
							list_search_company.addAll(list);
							companyAdapter.setCompanyList(list_search_company);
							companyAdapter.notifyDataSetChanged();
							page = reqPage + 1;
							// After the last page loads, page equals pages + 1, so the footer is
							// removed.
							if (page == pages + 1) {
								lvCompany.removeFooterView(vFooter);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private class CompanyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			City city=(City) intent.getSerializableExtra("city_filter");
			// A new filter restarts the search at page 1 with the footer removed, as
			// pull-to-refresh does.
			city_id=city.getCity_id();
			key=intent.getStringExtra("key_filter");
			
			page=1;
			if (lvCompany.getFooterViewsCount() != 0) {
				lvCompany.removeFooterView(vFooter);
			}
			dhCSearch();
		}}
}
