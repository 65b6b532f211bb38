/*
 * Lets the user pick up to three job subcategories from a two-pane list loaded from the server,
 * then returns their ids and names to the calling activity. initBoot creates the adapters and
 * lists that initData and the click handlers later use. dhGetJobType fills list_job_type, the left
 * list shows its categories, and the right list shows the subcategories of the category at
 * left_pos. Each tap on the right list toggles a selection flag, rebuilds list_sub_types and the
 * count, and the finish button joins list_sub_types into comma-separated strings under result code
 * 43.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.VitaeJobTypeLeftAdapter;
import com.solnelin.internbird.adapter.VitaeJobTypeRightAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubTypes;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 简历 - 职位类别class
 */
public class VitaeJobTypeActivity extends BaseActivity {
	/** 顶部导航条 自定义 */
	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnOver;
	
	
	private ProgressHttpNewDialog httpNewDialog;
	private TextView tvNumber;
	private ListView lvLeft, lvRight;
	/** 左list左边的适配器 和 右list右边的适配器 */
	private VitaeJobTypeLeftAdapter leftAdapter;
	private VitaeJobTypeRightAdapter rightAdapter;
	/** 职位实体类 */
	private List<JobType> list_job_type;
	/** 记录右边的细分职位的实体类 */
	private List<SubTypes> list_sub_types;
	/** 记录左边的pos */
	private int left_pos = 0;
	/** 记录选了几个落 */
	private int num_select_job = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_vitae_job_type);
		
		
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		httpNewDialog = new ProgressHttpNewDialog(this);
		leftAdapter = new VitaeJobTypeLeftAdapter(this);
		rightAdapter = new VitaeJobTypeRightAdapter(this);
		list_job_type = new ArrayList<JobType>();
		list_sub_types = new ArrayList<SubTypes>();
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnOver = findView(R.id.btn_btnButton);
		
		tvNumber = findView(R.id.tv_vjtNumber);
		lvLeft = findView(R.id.lv_vjtLeft);
		lvRight = findView(R.id.lv_vjtRight);
	}

	@Override
	public void initData() {
		tvTitle.setText("职位类别");
		btnOver.setText("完成");
		
		
		/**
		 * 请求网络获取职位列表
		 */
		dhGetJobType();
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(VitaeJobTypeActivity.this);
			}
		});
		
		
		btnOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(num_select_job != 0){
					String str_id = "", str_name = "";
					// Joins in list_sub_types order (category order, then subcategory order), not
					// tap order; e.g. ids 5 and 9 give "5,9" with no trailing comma.
					for (int i = 0; i < list_sub_types.size(); i++) {
						if(i<list_sub_types.size()-1){
							str_id = str_id + list_sub_types.get(i).getGroup_id()+",";
							str_name = str_name + list_sub_types.get(i).getGroup_name()+",";
						}else{
							str_id = str_id + list_sub_types.get(i).getGroup_id();
							str_name = str_name + list_sub_types.get(i).getGroup_name();
						}
					}
					Intent intent = new Intent();
					intent.putExtra("job_type_id", str_id);
					intent.putExtra("job_type_name", str_name);
					setResult(43, intent);
					MyActivityManager.getInstance().popOneActivity(VitaeJobTypeActivity.this);
				}else{
					ToastUtils.show(VitaeJobTypeActivity.this, "请选择职位类别");
				}
			}
		});
		
		
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the left adapter's highlight and the right adapter's category change here;
				// the selection flags stay as they are, so picks in other categories are kept.
				left_pos = position;
				leftAdapter.setLeftBgColor(position);
				leftAdapter.notifyDataSetChanged();
				rightAdapter.setRightLeftPos(position);
				rightAdapter.notifyDataSetChanged();
			}
		});
		
		
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 记录选中的职位 */
				int num = 0;
				for (int i = 0; i < list_job_type.size(); i++) {
					list_job_type.get(i).setIs_parent_select(false);
					for (int j = 0; j < list_job_type.get(i).getSub_types().size(); j++) {
						if(list_job_type.get(i).getSub_types().get(j).isIs_group_select()){
							num++;
						}
					}
				}
				if(list_job_type.get(left_pos).getSub_types().get(position).isIs_group_select()){
					list_job_type.get(left_pos).getSub_types().get(position).setIs_group_select(false);
				}else{
					// Caps the total at three across all categories: with two picks in one
					// category and one in another, num is 3, so a new pick is refused while
					// tapping a selected item still deselects it.
					if(num < 3){
						list_job_type.get(left_pos).getSub_types().get(position).setIs_group_select(true);
					}else{
						ToastUtils.show(VitaeJobTypeActivity.this, "最多只能选择三个职位");
					}
				}
				
				// Rebuilds the count, list_sub_types and each parent's flag from the subcategory
				// flags, so they always agree with what is selected.
				num_select_job = 0;
				if(list_sub_types.size() != 0){
					list_sub_types.clear();
				}
				for (int i = 0; i < list_job_type.size(); i++) {
					for (int j = 0; j < list_job_type.get(i).getSub_types().size(); j++) {
						if(list_job_type.get(i).getSub_types().get(j).isIs_group_select()){
							num_select_job++;
							list_job_type.get(i).setIs_parent_select(true);
							list_sub_types.add(list_job_type.get(i).getSub_types().get(j));
						}
						
					}
				}
				tvNumber.setText(num_select_job+"");
				leftAdapter.setLeftData(list_job_type);
				leftAdapter.notifyDataSetChanged();
				rightAdapter.setRightData(list_job_type, left_pos);
				rightAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	
	/**
	 * 请求网络获取职位列表
	 */
	private void dhGetJobType() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		// The signature is built from the same timestamp sent in app_timestamp, plus the request
		// path and method.
		String md5 = MD5Util.MD5(timestamp, "/v1/getJobType", "get");
		final RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getJobType");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		httpNewDialog.visible();
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("get_job_type:onSuccess", result);
				httpNewDialog.gone();
				try {
					JSONObject jObject = new JSONObject(result);
					// Only status 10000 fills the lists; any other status just leaves the screen
					// as it was.
					if(jObject.getInt("status") == 10000){
						
						JSONArray ja = jObject.getJSONObject("data").getJSONArray("job_type");
						
						// Clearing first keeps a second response from appending duplicate
						// categories; the new JobType objects also drop any earlier selection
						// flags.
						if(list_job_type.size() != 0){
							list_job_type.clear();
						}
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb_job_type = ja.getJSONObject(i);
							JobType jobType = new JobType();
							jobType.setParent_type_id(jb_job_type.getInt("parent_type_id"));
							jobType.setParent_type_name(jb_job_type.getString("parent_type_name"));
							JSONArray ja_sub_type = jb_job_type.getJSONArray("sub_types");
							List<SubTypes> list_sub_type = new ArrayList<SubTypes>();
							for (int j = 0; j < ja_sub_type.length(); j++) {
								JSONObject jb_sub_type = ja_sub_type.getJSONObject(j);
								SubTypes subTypes = new SubTypes();
								subTypes.setGroup_id(jb_sub_type.getInt("group_id"));
								subTypes.setGroup_name(jb_sub_type.getString("group_name"));
								list_sub_type.add(subTypes);
							}
							jobType.setSub_types(list_sub_type);
							list_job_type.add(jobType);
						}
						
						leftAdapter.setLeftData(list_job_type);
						// Starts on the first category; this agrees with left_pos, whose initial
						// value is 0.
						leftAdapter.setLeftBgColor(0);
						lvLeft.setAdapter(leftAdapter);
						rightAdapter.setRightData(list_job_type, 0);
						lvRight.setAdapter(rightAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("get_job_type:onError", String.valueOf(ex.getMessage()));
				httpNewDialog.gone();
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}
}
