/*
 * Edits one entry of a resume experience list (project, school or intern, picked by the
 * "intent_exp" extra 2, 3 or 4) and uploads the whole list to the server. initBoot creates the
 * preference helper, dialog and list, and initView binds the views; initData reads both, so it
 * relies on those two having run first, then loads the caller's list and, when editing, the chosen
 * entry. The listeners from initEvent change list_common_exp in memory for Done or Delete and then
 * call dhUpdateRid. dhUpdateRid signs and posts the full list, and on a success status returns it
 * to the caller and closes the screen.
 */
package com.solnelin.internbird.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.util.ListSort;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MonPickerDialog;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 各种经历编辑界面
 *
 */

public class CommonExpEditActivity extends BaseActivity{
	private LinearLayout llBack,llShow,llDelete,llCommonNotice,llProjectNotice,llSchoolNotice,llInternNotice;
	private TextView tvTitle;
	private Button btnOver;
	private EditText etName,etRole,etStart,etEnd,etContent;
	private RelativeLayout rlStartTime,rlEndTime;
	private List<CommonExp> list_common_exp;
	/**
	 * is_exp_add is true while a new entry is being created and is cleared after the first Done;
	 * is_notice_show tracks whether the general notice panel is open and starts true.
	 */
	private boolean is_exp_add,is_notice_show = true;
	private ImageView ivShow;
	//偏好设置
	private PreferenceHelper helper;
	/**
	 * Both default to 0 when the preference is missing; rid becomes the last segment of the update
	 * path.
	 */
	private long uId,rid;
	private String auth_token;
	private ProgressHttpLocalDialog httpLocalDialog;
	/**
	 * Kind code: 2 project, 3 school, 4 intern. Any other value keeps the layout's title and hints
	 * and sends an option object with no experience key.
	 */
	private int int_exp;
	/**
	 * The entry being edited, matched to list items by id. In add mode it stays null until the
	 * first Done assigns the new entry.
	 */
	private CommonExp common_exp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before the content view is set, so it comes before
		// super.onCreate, which is given the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_common_exp_edit);
		// Registers the screen so later popOneActivity calls can close it.
		MyActivityManager.getInstance().pushOneActivity(this);
	}
	
	/**
	 * Creates the helpers that initData and dhUpdateRid use later.
	 */
	@Override
	public void initBoot() {
		//初始化偏好设置
		helper = new PreferenceHelper(this);
		//初始化转圈对话框
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		//初始化集合
		list_common_exp = new ArrayList<>();
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnOver = findView(R.id.btn_btnButton);
		etName = findView(R.id.et_eeName);
		etRole = findView(R.id.et_eeRole);
		rlStartTime = findView(R.id.rl_eeStartTime);
		etStart = findView(R.id.et_eeStart);
		rlEndTime = findView(R.id.rl_eeEndTime);
		etEnd = findView(R.id.et_eeEnd);
		etContent = findView(R.id.et_eeContent);
		llCommonNotice = findView(R.id.ll_ceeCommonNotice);
		llProjectNotice = findView(R.id.ll_ceeProject);
		llSchoolNotice = findView(R.id.ll_ceeSchool);
		llInternNotice = findView(R.id.ll_ceeIntern);
		llShow = findView(R.id.ll_ceeShow);
		ivShow = findView(R.id.iv_ceeShowNotice);
		llDelete = findView(R.id.ll_eeDelete);
	}

	@Override
	public void initData() {
		//用户id
		uId = helper.getPreferenceLong("uid", 0);
		//令牌
		auth_token = helper.getPreferenceString("auth_token", "");
		//简历id
		rid = helper.getPreferenceLong("rid", 0);
		btnOver.setText("完成");
		//经历是否是添加进来
		is_exp_add = getIntent().getBooleanExtra("is_exp_add", false);
		//获取集合
		list_common_exp = getIntent().getParcelableArrayListExtra("intent_common_exp");
		//若是编辑时
		if(!is_exp_add){
			// Delete is shown only in edit mode, so its handler always has common_exp set.
			llDelete.setVisibility(View.VISIBLE);
			common_exp = getIntent().getParcelableExtra("common_exp");
			etName.setText(common_exp.getName());
			etRole.setText(common_exp.getRole());
			etStart.setText(common_exp.getStartTime());
			etEnd.setText(common_exp.getEndTime());
			// Stored content is rendered as HTML, but Done saves the plain text read back from the
			// field.
			etContent.setText(Html.fromHtml(common_exp.getContent()));
		} else {
			llDelete.setVisibility(View.GONE);
		}

		
		int_exp = getIntent().getIntExtra("intent_exp", 0);
		switch(int_exp){
		// Each case sets the title and hints and shows only that kind's notice. The hints also
		// serve as the toast text when a field is left empty.
		case 2:
			tvTitle.setText("项目经历");
			etName.setHint("项目名称");
			etRole.setHint("经历角色");
			etContent.setHint("项目中自己的负责的事或取得的成就，500字以内");
			//通知
			llProjectNotice.setVisibility(View.VISIBLE);
			llSchoolNotice.setVisibility(View.GONE);
			llInternNotice.setVisibility(View.GONE);
			break;
		case 3:
			tvTitle.setText("校园经历");
			etName.setHint("经历名称");
			etRole.setHint("经历角色");
			etContent.setHint("此段经历具体做过的事情和取得的成就，500字以内");
			//通知
			llProjectNotice.setVisibility(View.GONE);
			llSchoolNotice.setVisibility(View.VISIBLE);
			llInternNotice.setVisibility(View.GONE);
			break;
		case 4:
			tvTitle.setText("实习经历");
			etName.setHint("实习公司");
			etRole.setHint("实习职位");
			etContent.setHint("实习过程中主要做过的的事或取得的成就，500字以内");
			//通知
			llProjectNotice.setVisibility(View.GONE);
			llSchoolNotice.setVisibility(View.GONE);
			llInternNotice.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(CommonExpEditActivity.this);
			}
		});
		//点击选择开始时间
		rlStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取当前时间
				final Calendar localCalendar = Calendar.getInstance();
				// Seeds the picker from the field's current "yyyy.MM" text so it opens on the
				// value already chosen.
				localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM", etStart.getText().toString()));
				new MonPickerDialog(CommonExpEditActivity.this,
				    new DatePickerDialog.OnDateSetListener()
				    {
				      @Override
                      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// 修改选择的年月
						localCalendar.set(Calendar.YEAR, year);
						// monthOfYear is zero-based, like Calendar.MONTH, so it is passed straight
						// through. For example, 2 is written as "03" by the MM pattern.
						localCalendar.set(Calendar.MONTH, monthOfYear);
						etStart.setText(VerifyUtil.dateToStr("yyyy.MM", localCalendar.getTime()));
                      }
					}
				    ,localCalendar.get(Calendar.YEAR)
				    , localCalendar.get(Calendar.MONTH)
				    , localCalendar.get(Calendar.DATE)).show();
			}
		});
		//点击选择结束时间
		rlEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取当前时间
				final Calendar localCalendar = Calendar.getInstance();
				localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM",etEnd.getText().toString()));
				new MonPickerDialog(CommonExpEditActivity.this,
				    new DatePickerDialog.OnDateSetListener()
				    {
				      @Override
                      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// 修改选择的年月
						localCalendar.set(Calendar.YEAR, year);
						// Same flow as the start picker, but the result goes to the end field.
						localCalendar.set(Calendar.MONTH, monthOfYear);
						etEnd.setText(VerifyUtil.dateToStr("yyyy.MM", localCalendar.getTime()));
                      }
					}
				    ,localCalendar.get(Calendar.YEAR)
				    , localCalendar.get(Calendar.MONTH)
				    , localCalendar.get(Calendar.DATE)).show();
			}
		});
		//点击完成
		btnOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the fields in screen order and reports only the first empty one, using
				// its hint as the message.
				if(etName.length() == 0){
					ToastUtils.show(CommonExpEditActivity.this, etName.getHint());
				} else if(etRole.length() == 0){
					ToastUtils.show(CommonExpEditActivity.this, etRole.getHint());
				}else if(etStart.length() == 0){
					ToastUtils.show(CommonExpEditActivity.this, etStart.getHint());
				}else if(etEnd.length() == 0){
					ToastUtils.show(CommonExpEditActivity.this, etEnd.getHint());
				}else if(etContent.length() == 0){
					ToastUtils.show(CommonExpEditActivity.this, "请输入内容");
				} else {
					//添加时
					if(is_exp_add){
						//list.size()>0 获取list中最大id的部分，最大id+1就是添加的item的id
						if(list_common_exp.size() > 0){
							ListSort<CommonExp> list_sort = new ListSort<CommonExp>();
							// Sorting ascending by id leaves the largest id last, so the new id is
							// that plus one. Ids 1, 4, 2 sort to 1, 2, 4 and the new entry gets 5.
							// The sort also reorders the list that is uploaded.
							list_sort.Sort(list_common_exp, "getId", "asc");
							
							CommonExp common_exp = new CommonExp();
							common_exp.setId(list_common_exp.get(list_common_exp.size() - 1).getId() + 1);
							common_exp.setName(etName.getText().toString().trim());
							common_exp.setRole(etRole.getText().toString().trim());
							common_exp.setStartTime(etStart.getText().toString().trim());
							common_exp.setEndTime(etEnd.getText().toString().trim());
							common_exp.setContent(etContent.getText().toString().trim());
							list_common_exp.add(common_exp);
						//list.size()=0的时候
						}else{
							CommonExp common_exp = new CommonExp();
							// An empty list starts ids at 1.
							common_exp.setId(1);
							common_exp.setName(etName.getText().toString().trim());
							common_exp.setRole(etRole.getText().toString().trim());
							common_exp.setStartTime(etStart.getText().toString().trim());
							common_exp.setEndTime(etEnd.getText().toString().trim());
							common_exp.setContent(etContent.getText().toString().trim());
							list_common_exp.add(common_exp);
						}
						//再次点击完成时编辑刚添加的这条，上传失败后不会重复添加
						common_exp = list_common_exp.get(list_common_exp.size() - 1);
						is_exp_add = false;
					//编辑时
					}else{
						// Updates in place the item whose id equals the edited entry's id; the add
						// scheme keeps ids distinct.
						for(int i = 0; i < list_common_exp.size(); i++){
							//若id相等，将本条数据重新设置
							if(list_common_exp.get(i).getId() == common_exp.getId()){
								list_common_exp.get(i).setName(etName.getText().toString().trim());
								list_common_exp.get(i).setRole(etRole.getText().toString().trim());
								list_common_exp.get(i).setStartTime(etStart.getText().toString().trim());
								list_common_exp.get(i).setEndTime(etEnd.getText().toString().trim());
								list_common_exp.get(i).setContent(etContent.getText().toString().trim());
							}
						}
					}
					// Both paths upload the whole list, not just the changed entry.
					dhUpdateRid();
				}
			}
		});
		//点击删除
		llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the edited entry from the list and uploads the rest; the caller receives
				// the shortened list only if the upload succeeds.
				for(int i = 0; i < list_common_exp.size(); i++){
					//若id相等，删除本条数据
					if(list_common_exp.get(i).getId() == common_exp.getId()){
						list_common_exp.remove(i);
					}
				}
				dhUpdateRid();
			}
		});
		//点击显示通知
		llShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the general notice panel and swaps the arrow icon to match the new state.
				if(is_notice_show){
					llCommonNotice.setVisibility(View.GONE);
					ivShow.setImageResource(R.drawable.vitae_iv_notice_down);
				}else{
					llCommonNotice.setVisibility(View.VISIBLE);
					ivShow.setImageResource(R.drawable.vitae_iv_notice_up);
				}
				is_notice_show = !is_notice_show;
			}
		});
	}

	//更新简历部分：修改各种经历：项目、校园、实习
	private void dhUpdateRid(){
		//初始化app_timestamp
		String app_timestamp = String.valueOf(System.currentTimeMillis());
		// The signature is computed over the timestamp, the relative path and "post" before the
		// server host is added. The path signed must therefore match the path appended on the next
		// lines.
		String url_rid = "/v1/private/resume/update/" + rid;
		String app_sign_rid = MD5Util.MD5(app_timestamp, url_rid, "post");
		url_rid = getString(R.string.server_url) + "/v1/private/resume/update/" + rid;
		RequestParams params_rid = new RequestParams(url_rid);
		params_rid.addHeader("app_timestamp", app_timestamp);
		params_rid.addHeader("app_key", "APP_KEY_PLACEHOLDER");
		params_rid.addHeader("app_sign", app_sign_rid);
		// uid and auth_token come from preferences and identify the logged-in user to the server.
		params_rid.addHeader("uid", uId + "");
		params_rid.addHeader("auth_token", auth_token);
		//新建option字段
		JSONArray ja = new JSONArray();
		// Builds one object per entry; if put throws, that entry is left out of the array.
		for(int i = 0; i < list_common_exp.size(); i++){
			JSONObject jParams = new JSONObject();
			try {
				jParams.put("id", list_common_exp.get(i).getId());
				jParams.put("name", list_common_exp.get(i).getName());
				jParams.put("role", list_common_exp.get(i).getRole());
				jParams.put("startTime", list_common_exp.get(i).getStartTime());
				jParams.put("endTime", list_common_exp.get(i).getEndTime());
				jParams.put("content",list_common_exp.get(i).getContent());
				ja.put(jParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject jb = new JSONObject();
		try {
			// The array is nested as a JSON string inside the option object, under a key chosen by
			// kind. For example, kind 3 gives {"school_exp":"[{...}]"}.
			switch(int_exp){
			case 2:
				jb.put("project_exp", ja.toString());
				break;
			case 3:
				jb.put("school_exp", ja.toString());
				break;
			case 4:
				jb.put("inter_exp", ja.toString());
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params_rid.addBodyParameter("option", jb.toString());
		// The dialog is hidden again by whichever callback runs; onFinished hides it too.
		httpLocalDialog.visible();
		x.http().post(params_rid, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				httpLocalDialog.gone();
				Log.e("update_rid:error", String.valueOf(ex.getMessage()));
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("update_rid:success", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Only status 10000 counts as success. Any other status leaves the screen open
					// with the edits already applied to the in-memory list.
					if(status == 10000){
						//设置简历是否提交过
						helper.setPreferenceBoolean("is_vitae_resume", true);
						Intent intent_back = new Intent();
						// The list came from getParcelableArrayListExtra as an ArrayList, so the
						// cast holds.
						intent_back.putParcelableArrayListExtra("intent_common_exp", (ArrayList<? extends Parcelable>) list_common_exp);
						switch(int_exp){
						case 2:
							// A separate result code for each kind (45, 46, 47) lets the caller
							// tell which list came back.
							setResult(45, intent_back);
							break;
						case 3:
							setResult(46, intent_back);
							break;
						case 4:
							setResult(47, intent_back);
							break;
						}
						// The screen closes only after a successful upload.
						MyActivityManager.getInstance().popOneActivity(CommonExpEditActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
}
