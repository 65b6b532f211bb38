/*
 * Drives a job search screen: a keyword box, a city picker, hot words and a short search history
 * shown before any search, and a pull-to-refresh job list with four filter drop-downs in its
 * header. Keyword searches from the keyboard, a hot word or a history entry save the term into a
 * comma-separated history string in preferences, then call dhJSearch, which signs a GET request
 * and fills list_job page by page. The filter fields mJt, mPt, mWk and mEt, the page counter and
 * intern_list_ts are shared state that the popup callbacks, the refresh listener and the city
 * result all feed back into dhJSearch. initData and initEvent use the lists, helper and views set
 * up by initBoot and initView. The job-type tree from dhGetJobType must arrive before the job-type
 * popup can pick from it.
 */
package com.solnelin.internbird.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobAdapter;
import com.solnelin.internbird.adapter.RecommendAdapter;
import com.solnelin.internbird.adapter.SearchHistoryAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubType;
import com.solnelin.internbird.bean.SubTypes;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.PopJobStyle;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.WithScrollGridView;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchActivity extends BaseActivity {

	private TextView tvCity;
	private EditText etSearch;
	private TextView tvCancel;
	private WithScrollGridView gvRecommend;
	private LinearLayout llJobRecommend;
	private View header;

	private PopWindowSearch popWindowPT;
	private PopWindowSearch popWindowWK;
	private PopWindowSearch popWindowET;

	private TextView tvStyle;
	private TextView tvPay;
	private TextView tvDays;
	private TextView tvEdu;

	private TextView tvColor;	// 当前高亮的筛选文字

	private ImageView ivStyle;
	private ImageView ivPay;
	private ImageView ivDays;
	private ImageView ivEdu;

	/**
	 * Arrow currently drawn in its clicked state, paired with tvColor so setState can undo the
	 * previous highlight before applying a new one.
	 */
	private ImageView ivUpOrDown;

	private LinearLayout llJobStyle;
	private LinearLayout llDayPay;
	private LinearLayout llWeekDays;
	private LinearLayout llEducation;

	private PopJobStyle popJobStyle;
	private WithScrollListView lvHistory;
	private Button btnClear;

	private PullToRefreshListView plvJob;
	private ScrollView scrollView;
	private PreferenceHelper helper;

	private SearchHistoryAdapter historyAdapter;
	private RecommendAdapter recommendAdapter;
	private JobAdapter jobAdapter;

	private List<String> list_recommend;	// 热门词汇
	private List<String> list_history;	// 搜索历史
	private List<Job> list_job;

	private View viewLine;
	private List<JobType> list_jobType;

	/**
	 * Drop-down most recently opened through setState; it starts as an empty PopupWindow so the
	 * first dismiss in setState has an object to call.
	 */
	private PopupWindow popWindow;

	private City search_city;

	/**
	 * A value of 0 in any of these four means no filter, and dhJSearch then leaves that parameter
	 * out; mPt, mWk and mEt hold the picked index into list_pt, list_wk and list_et.
	 */
	private int mJt; // 职位类别
	private int mPt; // 日结工资
	private int mWk; // 实习周期
	private int mEt; // 学历要求

	/**
	 * Labels for the three list filters; the picked position itself is sent to the server, so
	 * entries must keep this order with 不限 at index 0.
	 */
	private List<String> list_pt;
	private List<String> list_wk;
	private List<String> list_et;

	/**
	 * Page currently requested or last loaded; every new search resets it to 1, pull-up adds one,
	 * and a failed or rejected load-more takes it back.
	 */
	private int page = 1;
	/** 实习列表时间标签 **/
	private long intern_list_ts;
	private ProgressHttpLocalDialog httpLocalDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_search);

		// Registers the screen with MyActivityManager; the cancel button later removes it through
		// popOneActivity.
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);

		httpLocalDialog = new ProgressHttpLocalDialog(this);

		/**
		 * List集合
		 */
		list_recommend = new ArrayList<String>();
		list_history = new ArrayList<String>();
		list_job = new ArrayList<Job>();
		list_jobType = new ArrayList<JobType>();

		list_pt = new ArrayList<String>();
		list_pt.add("不限");
		list_pt.add("0-50");
		list_pt.add("50-100");
		list_pt.add("100-200");
		list_pt.add("200—500");
		list_pt.add("500以上");
		
		
		list_wk = new ArrayList<String>();
		list_wk.add("不限");
		list_wk.add("1天");
		list_wk.add("2天");
		list_wk.add("3天");
		list_wk.add("4天");
		list_wk.add("5天");
		list_wk.add("6天");
		list_wk.add("7天");

		list_et = new ArrayList<String>();
		list_et.add("不限");
		list_et.add("大专");
		list_et.add("本科");
		list_et.add("硕士");
		list_et.add("博士及以上");

		popWindow = new PopupWindow();
	}

	@Override
	@SuppressLint("InflateParams")
	public void initView() {
		tvCity = findView(R.id.tv_sCity);
		etSearch = findView(R.id.actv_sSearch);
		tvCancel = findView(R.id.tv_sCancel);

		scrollView = findView(R.id.scrollview);
		gvRecommend = findView(R.id.gv_sRecommend);
		llJobRecommend = findView(R.id.ll_sJobRecommend);
		lvHistory = findView(R.id.wslv_sHistory);
		btnClear = findView(R.id.btn_sClear);

		plvJob = findView(R.id.lv_sJob);
		// The result list stays hidden until a search is started.
		plvJob.setVisibility(View.GONE);
		// The filter bar is inflated separately and added as a list header, so it scrolls with the
		// jobs and shifts item positions in the click listener.
		header = LayoutInflater.from(this).inflate(R.layout.search_filter_condition, null);

		llJobStyle = (LinearLayout) header.findViewById(R.id.ll_sJobStyle);
		tvStyle = (TextView) header.findViewById(R.id.tv_sStyle);
		ivStyle = (ImageView) header.findViewById(R.id.iv_sStyle);
		ivStyle.setBackgroundResource(R.drawable.search_paixu);

		llDayPay = (LinearLayout) header.findViewById(R.id.ll_sDayPay);
		tvPay = (TextView) header.findViewById(R.id.tv_sPay);
		ivPay = (ImageView) header.findViewById(R.id.iv_sPay);
		ivPay.setBackgroundResource(R.drawable.search_paixu);

		llWeekDays = (LinearLayout) header.findViewById(R.id.ll_sWeekDays);
		tvDays = (TextView) header.findViewById(R.id.tv_sDays);
		ivDays = (ImageView) header.findViewById(R.id.iv_sDays);
		ivDays.setBackgroundResource(R.drawable.search_paixu);

		llEducation = (LinearLayout) header.findViewById(R.id.ll_sEducation);
		tvEdu = (TextView) header.findViewById(R.id.tv_sEdu);
		ivEdu = (ImageView) header.findViewById(R.id.iv_sEdu);
		ivEdu.setBackgroundResource(R.drawable.search_paixu);

		viewLine = header.findViewById(R.id.view_sLine);

		plvJob.getRefreshableView().addHeaderView(header);
	}

	@Override
	public void initData() {
		// Hot words load asynchronously; list_recommend and the grid adapter are filled only when
		// that response succeeds.
		dhGetHotWords(); // 获取热门词汇
		// The job-type label and arrow start as the highlighted pair, so the first setState has
		// something to reset.
		tvColor = tvStyle;
		ivUpOrDown = ivStyle;

		popJobStyle = new PopJobStyle(this);
		popJobStyle.setPopJSCallback(new PopJobStyle.PopJobTypeCallback() {

			@Override
			public void setPopJTCallback(int parentPos, int leftPos, int rightPos) {
				// Position 0 is the 不限 entry that dhGetJobType puts first without sub types, so it
				// clears the filter instead of reading them.
				if (parentPos != 0) {
					// The group id becomes the jt filter and the picked sub type name is written
					// into the search box, so the next request also sends it as keyword k.
					mJt = list_jobType.get(parentPos).getSub_types().get(leftPos).getGroup_id();
					tvStyle.setText(list_jobType.get(parentPos).getSub_types().get(leftPos).getGroup_name());
					etSearch.setText(list_jobType.get(parentPos).getSub_types().get(leftPos).getGroup_values().get(rightPos).getSub_type_name());	
				} else {
					mJt = 0;
					tvStyle.setText("职位类别");
					etSearch.setText("");
				}
				// After a pick the label and arrow return to the normal look and the search
				// restarts at page 1 with all four current filters.
				tvStyle.setTextColor(getResources().getColor(R.color.font_big_black));
				ivStyle.setBackgroundResource(R.drawable.search_paixu);

				page = 1;
				dhJSearch(mJt, mPt, mWk, mEt);
			}

		});

		popWindowPT = new PopWindowSearch(this, list_pt);
		popWindowPT.setPopCallback(new PopWindowSearch.PopSearchCallback() {
			
			@Override
			public void setPopPos(int pos) {
				// The position is sent as it stands: picking 100-200 at index 3 sends pt=3, and 不限
				// at index 0 drops pt.
				mPt = pos;
				tvPay.setText(list_pt.get(pos));
				
				tvPay.setTextColor(getResources().getColor(R.color.font_big_black));
				ivPay.setBackgroundResource(R.drawable.search_paixu);

				page = 1;
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});

		popWindowWK = new PopWindowSearch(this, list_wk);
		popWindowWK.setPopCallback(new PopWindowSearch.PopSearchCallback() {

			@Override
			public void setPopPos(int pos) {
				// Picking 3天 at index 3 sets mWk to 3, which is sent as wk=3.
				mWk = pos;
				tvDays.setText(list_wk.get(pos));

				tvDays.setTextColor(getResources().getColor(R.color.font_big_black));
				ivDays.setBackgroundResource(R.drawable.search_paixu);

				page = 1;
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});

		popWindowET = new PopWindowSearch(this, list_et);
		popWindowET.setPopCallback(new PopWindowSearch.PopSearchCallback() {

			@Override
			public void setPopPos(int pos) {
				// Picking 本科 at index 2 sets mEt to 2, which is sent as et=2.
				mEt = pos;
				tvEdu.setText(list_et.get(pos));
				
				tvEdu.setTextColor(getResources().getColor(R.color.font_big_black));
				ivEdu.setBackgroundResource(R.drawable.search_paixu);

				page = 1;
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});

		// History is stored as one comma-terminated string, newest first, such as d,a,b,; split
		// drops the trailing empty piece and yields three entries.
		String history = helper.getPreferenceString("search_history", "");
		if (!"".equals(history)) {
			lvHistory.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.VISIBLE);

			String[] history_array = history.split(",");
			for (int i = 0; i < history_array.length; i++) {
				list_history.add(history_array[i]);
			}

			historyAdapter = new SearchHistoryAdapter(this);
			historyAdapter.setHistoryList(list_history);
			lvHistory.setAdapter(historyAdapter);

			// Callback the adapter invokes with a row position; it removes every stored entry
			// equal to that row's text.
			historyAdapter.setHistoryPos(new SearchHistoryAdapter.SearchHistoryCallback() {

				@Override
				public void setHistoryPos(int pos) {
					// 删除指定位置的搜索历史
					String text = helper.getPreferenceString("search_history", "");
					String[] text_array = text.split(",");

					StringBuffer sb = new StringBuffer();

					for (int i = 0; i < text_array.length; i++) {
						// Compares against the stored string rather than the list, so every copy
						// of the term is dropped.
						if (!text_array[i].equals(list_history.get(pos))) {
							sb.append(text_array[i] + ",");
						}
					}
					helper.setPreferenceString("search_history", sb.toString());

					String his_Data = sb.toString();
					// When nothing is left, the stored value is reset to empty and the list and
					// clear button hide; otherwise list_history is rebuilt from the new string.
					if (!TextUtils.isEmpty(his_Data)) {
						String[] his_array = his_Data.split(",");
						if (list_history.size() != 0) {
							list_history.clear();
						}

						for (int i = 0; i < his_array.length; i++) {
							list_history.add(his_array[i]);
						}
						historyAdapter.setHistoryList(list_history);

						lvHistory.setAdapter(historyAdapter);
						historyAdapter.notifyDataSetChanged();
					} else {
						helper.setPreferenceString("search_history", "");
						lvHistory.setVisibility(View.GONE);
						btnClear.setVisibility(View.GONE);
					}
				}
			});
		} else {
			lvHistory.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvent() {
		tvCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes any open filter drop-down before leaving for the city picker, whose
				// answer arrives in onActivityResult under request code 2.
				setInit();

				Intent intent = new Intent(SearchActivity.this, CityActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(SearchActivity.this);
			}
		});

		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shows the result list in place of the hot words and history.
				plvJob.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				llJobRecommend.setVisibility(View.GONE);

				String search = list_history.get(position);
				etSearch.setText(search);

				String text = helper.getPreferenceString("search_history", "");
				String[] text_array = text.split(",");

				// 把选中的记录移到最前面
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text_array.length; i++) {
					if (!text_array[i].equals(search)) {
						sb.append(text_array[i] + ",");
					}
				}
				// Example: with a,b,c, stored, picking b first gives a,c, and then b,a,c,.
				sb.insert(0, search + ",");
				helper.setPreferenceString("search_history", sb.toString());

				page = 1;
				// History and hot-word searches send no filters for this request, though mJt, mPt,
				// mWk and mEt keep their values and later refreshes use them.
				dhJSearch(0, 0, 0, 0);
			}
		});

		gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String search = list_recommend.get(position);
				etSearch.setText(search);
				/**
				 * 只存三条搜索历史
				 */
				String old_text = helper.getPreferenceString("search_history", "");
				String[] text_array = old_text.split(",");
				// With three or more stored terms, a new term pushes out the oldest, so a,b,c,
				// plus d becomes d,a,b,; a term already present is moved to the front instead.
				if (text_array.length >= 3) {
					// Wrapping both sides in commas makes the test match whole entries only, so a
					// stored ab does not count as b.
					if (!("," + old_text).contains("," + search + ",")) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < text_array.length; i++) {
							if (i < 2) {
								sb.append(text_array[i] + ",");
							}
						}
						sb.insert(0, search + ",");
						helper.setPreferenceString("search_history", sb.toString());
					} else {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < text_array.length; i++) {
							if (!text_array[i].equals(search)) {
								sb.append(text_array[i] + ",");
							}
						}
						sb.insert(0, search + ",");
						helper.setPreferenceString("search_history", sb.toString());
					}
				} else {
					// Below three terms nothing is dropped: an empty store plus d becomes d, and a
					// present term is moved to the front.
					if (old_text.contains(search + ",")) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < text_array.length; i++) {
							if (!text_array[i].equals(search)) {
								sb.append(text_array[i] + ",");
							}
						}
						sb.insert(0, search + ",");
						helper.setPreferenceString("search_history", sb.toString());
					} else {
						StringBuffer sb = new StringBuffer(old_text);
						sb.insert(0, search + ",");
						helper.setPreferenceString("search_history", sb.toString());
					}
				}
				// Unlike the history click, this leaves scrollView as it is and hides only the
				// hot-word block.
				plvJob.setVisibility(View.VISIBLE);
				llJobRecommend.setVisibility(View.GONE);

				page = 1;
				dhJSearch(0, 0, 0, 0);
			}
		});

		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing or tapping the search box closes the filter drop-downs and resets their
				// highlight.
				setInit();
			}
		});

		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInit();
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 键盘上的搜索键
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Trimmed input; blank input only shows a toast and sends no request.
					String search = etSearch.getText().toString().trim();
					if (!search.equals("")) {
						plvJob.setVisibility(View.VISIBLE);
						llJobRecommend.setVisibility(View.GONE);

						InputMethodManager imm = (InputMethodManager) etSearch.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						/**
						 * 只存三条搜索历史
						 */
						String old_text = helper.getPreferenceString("search_history", "");
						String[] text_array = old_text.split(",");
						// Same three-entry history rule as the hot-word click.
						if (text_array.length >= 3) {
							if (!("," + old_text).contains("," + search + ",")) {
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < text_array.length; i++) {
									if (i < 2) {
										sb.append(text_array[i] + ",");
									}
								}
								sb.insert(0, search + ",");
								helper.setPreferenceString("search_history", sb.toString());
							} else {
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < text_array.length; i++) {
									if (!text_array[i].equals(search)) {
										sb.append(text_array[i] + ",");
									}
								}
								sb.insert(0, search + ",");
								helper.setPreferenceString("search_history", sb.toString());
							}
						} else {
							if (old_text.contains(search + ",")) {
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < text_array.length; i++) {
									if (!text_array[i].equals(search)) {
										sb.append(text_array[i] + ",");
									}
								}
								sb.insert(0, search + ",");
								helper.setPreferenceString("search_history", sb.toString());
							} else {
								StringBuffer sb = new StringBuffer(old_text);
								sb.insert(0, search + ",");
								helper.setPreferenceString("search_history", sb.toString());
							}
						}
						page = 1;
						dhJSearch(0, 0, 0, 0);
					} else {
						ToastUtils.show(SearchActivity.this, "请输入搜索内容");
					}
					// Returning true consumes the search action; other actions return false and
					// keep their default handling.
					return true;
				}
				return false;
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored history; list_history and its adapter keep their rows but are
				// hidden.
				helper.setPreferenceString("search_history", "");
				lvHistory.setVisibility(View.GONE);
				btnClear.setVisibility(View.GONE);
			}
		});

		llJobStyle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening highlights this filter and closes any other drop-down through setState;
				// closing restores the normal label and arrow.
				if (!popJobStyle.isShowing()) {
					setState(tvStyle, ivStyle, popJobStyle);	
					// setInitStyle is called only once job types exist.
					if (list_jobType.size()>0) {
						popJobStyle.setInitStyle();	
					}
				} else {
					popJobStyle.dismiss();

					tvStyle.setTextColor(getResources().getColor(R.color.font_big_black));
					ivStyle.setBackgroundResource(R.drawable.search_paixu);
				}
				
				// While job types are not loaded, each click requests them; the popup receives
				// them in dhGetJobType.
				if (list_jobType.size() == 0) {
					dhGetJobType();	
				}
			}
		});

		llDayPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same open and close toggle as the job-type filter, with no data to load.
				if (!popWindowPT.isShowing()) {
					setState(tvPay, ivPay, popWindowPT);
				} else {
					popWindowPT.dismiss();

					tvPay.setTextColor(getResources().getColor(R.color.font_big_black));
					ivPay.setBackgroundResource(R.drawable.search_paixu);
				}
			}
		});

		llWeekDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popWindowWK.isShowing()) {
					setState(tvDays, ivDays, popWindowWK);
				} else {
					popWindowWK.dismiss();

					tvDays.setTextColor(getResources().getColor(R.color.font_big_black));
					ivDays.setBackgroundResource(R.drawable.search_paixu);
				}
			}
		});

		llEducation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popWindowET.isShowing()) {
					setState(tvEdu, ivEdu, popWindowET);
				} else {
					popWindowET.dismiss();

					tvEdu.setTextColor(getResources().getColor(R.color.font_big_black));
					ivEdu.setBackgroundResource(R.drawable.search_paixu);
				}
			}
		});
		
		plvJob.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, which replaces the list; pull-up asks for the next
				// page with the same filters.
				page=1;
				dhJSearch(mJt, mPt, mWk, mEt);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page += 1;
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});
		
		plvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表前有刷新头和筛选头两个header
				Intent intent = new Intent(SearchActivity.this, JobDetailsActivity.class);
				// The job id comes from list_job, so the clicked row must map to a loaded job
				// after the header offset.
				intent.putExtra("intent_type", 2);
				intent.putExtra("job_id", list_job.get(position-2).getJid());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 10 is handled, and its data must carry a City under intent_city; any
		// other result leaves the city unchanged.
		if (resultCode == 10) {
			search_city = (City) data.getSerializableExtra("intent_city");
			tvCity.setText(search_city.getCity_name());

			// 请求职位列表数据
			plvJob.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);

			// A new city restarts the search at page 1 with the current filters and keyword.
			page = 1;
			dhJSearch(mJt, mPt, mWk, mEt);
		}
	}

	/**
	 * Moves the highlight from the previous filter to tv and iv, then dismisses the previous
	 * drop-down and shows pop below the header's divider, so tvColor, ivUpOrDown and popWindow
	 * always point at the last chosen set.
	 */
	private void setState(TextView tv, ImageView iv, PopupWindow pop) {
		tvColor.setTextColor(getResources().getColor(R.color.font_big_black));
		tvColor = tv;
		tvColor.setTextColor(getResources().getColor(R.color.font_green));

		ivUpOrDown.setBackgroundResource(R.drawable.search_paixu);
		ivUpOrDown = iv;
		ivUpOrDown.setBackgroundResource(R.drawable.search_paixuclick);

		popWindow.dismiss();
		popWindow = pop;
		popWindow.showAsDropDown(viewLine);
	}

	/**
	 * Closes all four drop-downs and resets every label and arrow, but leaves tvColor, ivUpOrDown
	 * and popWindow pointing at the last chosen ones.
	 */
	private void setInit() {
		popJobStyle.dismiss();
		popWindowPT.dismiss();
		popWindowET.dismiss();
		popWindowWK.dismiss();

		tvStyle.setTextColor(getResources().getColor(R.color.font_big_black));
		tvPay.setTextColor(getResources().getColor(R.color.font_big_black));
		tvDays.setTextColor(getResources().getColor(R.color.font_big_black));
		tvEdu.setTextColor(getResources().getColor(R.color.font_big_black));

		ivStyle.setBackgroundResource(R.drawable.search_paixu);
		ivPay.setBackgroundResource(R.drawable.search_paixu);
		ivDays.setBackgroundResource(R.drawable.search_paixu);
		ivEdu.setBackgroundResource(R.drawable.search_paixu);
	}

	/**
	 * 职位搜索
	 * @param jt  职位类别
	 * @param pt  日结工资
	 * @param wk  实习周期
	 * @param et  学历要求
	 */
	private void dhJSearch(int jt, int pt, int wk, int et) {
		// Every request in this class is signed the same way: the current millisecond timestamp is
		// sent in app_timestamp and also passed with the path and method to MD5Util to form
		// app_sign.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/j/search", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/j/search");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);

		// The city is sent only after one has been picked with a positive id; otherwise cid is
		// left out.
		if (search_city != null && search_city.getCity_id() > 0) {
			params.addBodyParameter("cid", search_city.getCity_id() + "");
		}

		// The keyword is read from the box at request time, so text set by the history, hot-word
		// or job-type handlers is sent too.
		if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
			params.addBodyParameter("k", etSearch.getText().toString().trim());
		}
		
		// A zero filter is not sent at all.
		if (jt != 0) {
			params.addBodyParameter("jt", jt + "");
		}
		if (pt != 0) {
			params.addBodyParameter("pt", pt + "");
		}
		if (wk != 0) {
			params.addBodyParameter("wk", wk + "");
		}
		if (et != 0) {
			params.addBodyParameter("et", et + "");
		}
		
		params.addBodyParameter("page", page + "");
		// Pages after the first also send intern_list_ts, the timestamp taken from the last page-1
		// response that had jobs.
		if (page > 1) {
			params.addHeader("intern_list_ts", intern_list_ts + "");
		}
		
		httpLocalDialog.visible();
		// The progress dialog hidden here is shown just before the request and cleared in
		// onFinished as well as in onCancelled and onError.
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				httpLocalDialog.gone();
				plvJob.onRefreshComplete();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
				Log.e("j_search:onError", String.valueOf(arg0.getMessage()));
				// A failed load-more takes the page back, so the next pull-up asks for the same
				// page again.
				if (page > 1) {
					page--;
				}
				plvJob.onRefreshComplete();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("j_search:onSuccess", arg0);
				plvJob.onRefreshComplete();
				try {
					JSONObject jObject = new JSONObject(arg0);
					int status = jObject.getInt("status");
					// Only status 10000 is parsed; any other status on a load-more also takes the
					// page back.
					if (status == 10000) {
						JSONObject jb = new JSONObject(jObject.getString("data"));
						JSONArray ja = new JSONArray(jb.getString("jobs"));
						if (page > 1) {
							// 加载更多：有数据就追加，没有就提示
							if (ja.length() == 0) {
								ToastUtils.show(SearchActivity.this, "没有更多数据");
							} else {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject j = ja.getJSONObject(i);
									Job job = new Job();
									job.setJid(j.getInt("jid"));
									job.setName(j.getString("name"));
									job.setDeadline(j.getLong("deadline"));
									job.setRefresh_time(j.getLong("refresh_time"));
									job.setCompany_name(j.getString("company_name"));
									job.setCompany_avatar(j.getString("company_avatar"));
									job.setCid(j.getInt("city_id"));
									job.setCity(j.getString("city"));
									job.setWorkdays(j.getInt("workdays"));
									job.setMin_payment(j.getInt("min_payment"));
									job.setMax_payment(j.getInt("max_payment"));
									list_job.add(job);
								}
							}
						} else {
							// Page 1 replaces the list and sets a new adapter; intern_list_ts is
							// updated only when that page has jobs.
							if (list_job.size() != 0) {
								list_job.clear();
							}
							if (ja.length() > 0) {
								intern_list_ts = jb.getLong("timestamp");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject j = ja.getJSONObject(i);
									Job job = new Job();
									job.setJid(j.getInt("jid"));
									job.setName(j.getString("name"));
									job.setDeadline(j.getLong("deadline"));
									job.setRefresh_time(j.getLong("refresh_time"));
									job.setCompany_name(j.getString("company_name"));
									job.setCompany_avatar(j.getString("company_avatar"));
									job.setCid(j.getInt("city_id"));
									job.setCity(j.getString("city"));
									job.setWorkdays(j.getInt("workdays"));
									job.setMin_payment(j.getInt("min_payment"));
									job.setMax_payment(j.getInt("max_payment"));
									list_job.add(job);
								}
							}
							jobAdapter = new JobAdapter(SearchActivity.this);
							jobAdapter.setJobList(list_job);
							plvJob.setAdapter(jobAdapter);
						}
						// 列表数量是10的整数倍时才允许上拉加载
						if (list_job.size() % 10 == 0 && ja.length() > 0) {
							// Example: a first page of 10 jobs gives a size of 10 and enables
							// pull-up; a second page of 4 gives 14 and leaves only pull-down.
							plvJob.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							plvJob.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}

						// Refreshes the adapter so appended pages appear.
						jobAdapter.setJobList(list_job);
						jobAdapter.notifyDataSetChanged();
					} else if (page > 1) {
						page--;
					}
				} catch (JSONException e) {
					// A malformed response is only printed, and the list keeps its previous
					// contents.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取热门词汇
	 */
	private void dhGetHotWords() {
		// Signed GET for the hot-word list; failures are only logged and leave the grid without an
		// adapter.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/getHotWords", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getHotWords");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Log.e("get_hot_words:onError", String.valueOf(arg0.getMessage()));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("get_hot_words:onSuccess", arg0);

				try {
					JSONObject jb = new JSONObject(arg0);
					int status = jb.getInt("status");
					if (status == 10000) {
						JSONObject jObject = new JSONObject(jb.getString("data"));
						JSONArray ja = new JSONArray(jObject.getString("hotWords"));
						// Words are appended without clearing, so list_recommend holds them in
						// server order after the call from initData.
						for (int i = 0; i < ja.length(); i++) {
							list_recommend.add(ja.getString(i));
						}

						recommendAdapter = new RecommendAdapter(SearchActivity.this, list_recommend);
						gvRecommend.setAdapter(recommendAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 请求JobType
	 */
	private void dhGetJobType() {
		// Fetches the job-type tree: parent types, each holding groups (SubTypes), each holding
		// named sub types.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/getJobType", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getJobType");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Log.e("get_job_type:onError", String.valueOf(arg0.getMessage()));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("get_job_type:onSuccess", arg0);
				try {
					JSONObject jObject = new JSONObject(arg0);
					int status = jObject.getInt("status");
					if (status == 10000) {
						// The list is cleared first, so a repeated request does not duplicate
						// entries.
						if (list_jobType.size() != 0) {
							list_jobType.clear();
						}
						
						// The 不限 placeholder at index 0 has no sub types; the popup callback
						// treats parentPos 0 as clearing the filter.
						JobType jobtype = new JobType();
						jobtype.setParent_type_id(0);
						jobtype.setParent_type_name("不限");
						list_jobType.add(jobtype);
						
						JSONObject jb = jObject.getJSONObject("data");
						JSONArray ja = jb.getJSONArray("job_type");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jbParent = ja.getJSONObject(i);
							JobType jobType = new JobType();
							jobType.setParent_type_id(jbParent.getInt("parent_type_id"));
							jobType.setParent_type_name(jbParent.getString("parent_type_name"));

							List<SubTypes> list_subTypes = new ArrayList<SubTypes>();
							JSONArray ja1 = jbParent.getJSONArray("sub_types");
							for (int j = 0; j < ja1.length(); j++) {
								JSONObject jbSub = ja1.getJSONObject(j);
								SubTypes subTypes = new SubTypes();
								subTypes.setGroup_id(jbSub.getInt("group_id"));
								subTypes.setGroup_name(jbSub.getString("group_name"));

								List<SubType> list_type = new ArrayList<SubType>();
								JSONArray ja2 = jbSub.getJSONArray("group_values");
								for (int k = 0; k < ja2.length(); k++) {
									JSONObject jbValue = ja2.getJSONObject(k);
									SubType subType = new SubType();
									subType.setSub_type_id(jbValue.getInt("sub_type_id"));
									subType.setSub_type_name(jbValue.getString("sub_type_name"));
									
									list_type.add(subType);
								}
								subTypes.setGroup_values(list_type);

								list_subTypes.add(subTypes);
							}
							jobType.setSub_types(list_subTypes);

							list_jobType.add(jobType);
						}

						// The list holds at least the placeholder here, so popJobStyle gets the
						// tree on every successful response.
						if (list_jobType.size() != 0) {
							popJobStyle.setList(list_jobType);
						}
					}
				} catch (JSONException e) {
					// A missing key stops parsing; entries parsed so far stay in list_jobType, but
					// the popup is not given them.
					e.printStackTrace();
				}
			}
		});

	}

}
