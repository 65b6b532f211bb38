/*
 * Shows the user's favorited "det" jobs in a paged, pull-to-refresh list loaded from
 * /v1/favorite/list, and lets the user open, apply to or unfavorite each entry. dhDetList loads
 * page 1 from initData and on refresh, and loads later pages when scrolling stops on the last row.
 * Those later pages depend on page, pages and intern_list_ts, which the first-page response sets.
 * A long press opens a DialogCollect whose callbacks either post a resume delivery, open
 * redirect_uri in a browser, or cancel the favorite. A cancel, or a cancel reported back by
 * DetailWebActivity, removes the entry from list_det, which the adapter shares. initBoot must run
 * before initData and initView before initEvent, since each uses what the former creates.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobCollectAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 外网列表
 */
public class DetCollectFragment extends BaseFragment {

	/**
	 * mView is cached so the layout is inflated only once per fragment instance; vFooter is the
	 * "loading" row shown while more pages remain.
	 */
	private View mView, vFooter;
	private TextView tvNoticeContent, tvFooterContent;
	private LinearLayout llNoData;
	private SwipeRefreshLayout srLayout;
	private ListView lvDet;

	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;

	/**
	 * Backing list handed to the adapter through setJobList and changed in place, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<Job> list_det;
	
	private JobCollectAdapter detAdapter;

	private long uId;
	private String auth_token;
	/**
	 * Snapshot timestamp taken from the first-page response and sent with every later page
	 * request.
	 */
	private long intern_list_ts;
	/**
	 * page is the next page to request; pages stays 0 until a non-empty first page arrives, which
	 * keeps scroll loading off.
	 */
	private int page = 1, pages;
	/**
	 * Set while a list request is in flight so that repeated idle scroll events do not send
	 * duplicate page requests.
	 */
	private boolean isLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_det_collect, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// The cached view may still be attached to the container from an earlier view creation,
		// and adding a view that already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(getActivity());
		httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
		list_det = new ArrayList<Job>();
	}

	@Override
	public void initView() {
		llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
		tvNoticeContent = (TextView) mView.findViewById(R.id.tv_ndNotice);
		tvNoticeContent.setText("您还没有外网收藏");

		srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_det);
		srLayout.setColorSchemeResources(R.color.font_green);
		lvDet = (ListView) mView.findViewById(R.id.lv_det);

		// The footer is inflated once here and is only attached when the first page reports more
		// than one page.
		vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
		tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
	}

	@Override
	public void initData() {
		uId = helper.getPreferenceLong("uid", 0L);
		auth_token = helper.getPreferenceString("auth_token", "");
		
		// The adapter is not attached to the ListView until the first non-empty page arrives in
		// dhDetList.
		detAdapter = new JobCollectAdapter(getActivity());
		dhDetList();
	}

	@Override
	public void initEvent() {
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at page 1 and drops the footer, so the first-page response
				// can add the footer again without a duplicate.
				page = 1;
				if (lvDet.getFooterViewsCount() != 0) {
					lvDet.removeFooterView(vFooter);
				}
				dhDetList();
			}
		});

		lvDet.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				/*
				 * 当不滚动时
				 */
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && pages > 1) {
						if(page <= pages && !isLoading){
							dhDetList();
						}
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		lvDet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DetailWebActivity.class);
				intent.putExtra("intent_type", 2);
				intent.putExtra("is_det", true);
				intent.putExtra("job_id", list_det.get(position).getJid());
				// Request code 0; a cancel made in the detail screen is reported back through
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		
		lvDet.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final String redirect_uri = list_det.get(position).getRedirect_uri();
				DialogCollect collect;
				// The dialog variant depends on redirect_uri: an empty link gives the in-app
				// delivery dialog, and a non-empty link gives the variant whose action opens that
				// link.
				if(TextUtils.isEmpty(redirect_uri)){
					collect = new DialogCollect(getActivity(), "det");
				}else{
					collect = new DialogCollect(getActivity(), "det_url");
				}
				if(collect != null){
					collect.show();
					collect.setCollectCB(new DialogCollect.CollectCallback() {
						@Override
						public void setDeliverCB() {
							if(TextUtils.isEmpty(redirect_uri)){
								dhDetDelivery(list_det.get(position).getJid());
							}else{
								Uri uri  = Uri.parse(redirect_uri); 
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent); 
							}
						}

						@Override
						public void setDeleteCB() {
							dhDetCancel(list_det.get(position).getJid());
						}
					});
				}
				return true;
			}
		});
	}

	/**
	 * Clears the shared list and shows the empty-state layout.
	 */
	void showDetEmpty() {
		list_det.clear();
		detAdapter.setJobList(list_det);
		detAdapter.notifyDataSetChanged();
		llNoData.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 31 with is_job_cancel set means the opened job was unfavorited, so it is dropped
		// locally without reloading.
		if(resultCode == 31){
			// Expects data to be non-null whenever the result code is 31.
			boolean is_cancel = data.getBooleanExtra("is_job_cancel", false);
			if(is_cancel){
				int jid = data.getIntExtra("jid", 0);
				for (int i = 0; i < list_det.size(); i++) {
					if(jid == list_det.get(i).getJid()){
						list_det.remove(i);
					}
				}
				detAdapter.setJobList(list_det);
				detAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//dh列表
	private void dhDetList() {
		// HttpHelp builds the request for the given path and method; uid and auth_token, read from
		// preferences, go in the headers.
		RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/favorite/list", "get");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		// The timestamp only exists after the first page has loaded, so page 1 is sent without it.
		if (page > 1) {
			params.addHeader("intern_list_ts", intern_list_ts + "");
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("type", "det");

		// asked holds the page number at send time, so the response is handled as that page even
		// if a refresh resets page meanwhile.
		final int asked = page;
		isLoading = true;
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				srLayout.setRefreshing(false);
			}
			
			@Override
			public void onSuccess(String response) {
				srLayout.setRefreshing(false);
				Log.e("s:det_list", response);
				try {
					JSONObject jb = new JSONObject(response);
					// Only status 10000 updates the list; other statuses and malformed JSON leave
					// it unchanged.
					if (jb.getInt("status") == 10000) {
						JSONObject jb_data = jb.getJSONObject("data");
						List<Job> list = JSON.parseArray(jb_data.getString("favorites"), Job.class);
						if (asked > 1) {
							//加载更多
							list_det.addAll(list);
							detAdapter.notifyDataSetChanged();
							// Example: with pages=3, loading page 3 makes page 4, which equals
							// pages+1, so the footer is removed because nothing remains to load.
							page = asked + 1;
							if (page == pages + 1) {
								lvDet.removeFooterView(vFooter);
							}
						} else {
							//初始刷新
							if (list.size() != 0) {
								llNoData.setVisibility(View.GONE);
								if (list_det.size() != 0) {
									list_det.clear();
								}
								list_det.addAll(list);
								detAdapter.setJobList(list_det);
								intern_list_ts = jb_data.getLong("timestamp");
								pages = jb_data.getInt("pages");
								if(pages > 1){
									lvDet.addFooterView(vFooter, null, false);
									tvFooterContent.setText("正在加载...");
								}
								lvDet.setAdapter(detAdapter);
								page = asked + 1;
							} else {
								// An empty first page shows the empty state.
								showDetEmpty();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
				// onFinished follows success, error and cancellation, so isLoading is always
				// cleared.
				isLoading = false;
			}
		});
	}
	
	//dh收藏取消
	private void dhDetCancel(final int id) {
		// The server expects the option body parameter as a JSON string holding type and id.
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("type", "det");
			jParams.put("id", id + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/favorite/cancel", "post");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());

		// The progress dialog is hidden in onSuccess, onError and onFinished, so gone may be
		// called more than once per request.
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String response) {
				Log.e("s:det_cancel", response);
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(response);
					// On success the entry is removed locally instead of reloading the list.
					if (jb.getInt("status") == 10000){
						for (int i = 0; i < list_det.size(); i++) {
							if(list_det.get(i).getJid() == id){
								list_det.remove(i);
							}
						}
						detAdapter.setJobList(list_det);
						detAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//dh简历投递
	private void dhDetDelivery(int jid) {
		JSONObject jParams = new JSONObject();
		try {
			// The delivery request identifies the job by det_id, sent inside the JSON option
			// string.
			jParams.put("det_id", jid + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/private/resume/detDelivery", "post");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());

		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String response) {
				Log.e("s:det_delivery", response);
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(response);
					// Shows a fixed success message, or otherwise the server's own desc text.
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(getActivity(), "简历投递成功");
					} else {
						ToastUtils.show(getActivity(), jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
