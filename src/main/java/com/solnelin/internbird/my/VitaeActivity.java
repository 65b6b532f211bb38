/*
 * Shows the signed-in user's resume and lets them edit it. It loads the resume from the server,
 * fills each section's list view and a completion percentage, and sends the user to editor screens
 * that report back through onActivityResult. Sections unlock in a fixed order: basic info, then
 * education, then internship expectation. The avatar, the optional sections and the work state
 * stay blocked until is_expect_intern is true. Every request carries a timestamp, an app key and
 * an MD5 signature; private ones also send the uid and auth_token read in initData, and replies
 * are acted on only when status is 10000. An avatar change goes from gallery or camera to an
 * upload token, then a Qiniu upload, then a resume update with the new URL.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.BasicAdapter;
import com.solnelin.internbird.adapter.EduLVAdapter;
import com.solnelin.internbird.adapter.ExpectAdapter;
import com.solnelin.internbird.adapter.InternExpAdapter;
import com.solnelin.internbird.adapter.ProjectExpAdapter;
import com.solnelin.internbird.adapter.SchoolExpAdapter;
import com.solnelin.internbird.adapter.VitaeSkillAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.BasicInfo;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.bean.InternExpect;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.bean.SubTypes;
import com.solnelin.internbird.util.CameraUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;
import com.solnelin.internbird.widget.WithScrollExpandableListView;
import com.solnelin.internbird.widget.WithScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Keeps the loaded resume in fields (basicInfo, intern and the lists) that both network callbacks
 * and editor results overwrite. Whichever happens last decides what the screen shows and what
 * dhAddResume sends.
 */
public class VitaeActivity extends BaseActivity {
	/**
	 * Each optional section has a prompt container (llSkill, llProjectExp, llSchoolExp,
	 * llInternExp, llSelfDescExp) shown when it is empty, and a show container (the rl...Show
	 * views) holding its content. It also has add and edit click targets. dhVitae and result code
	 * 38 always switch the prompt and show containers as an opposite pair.
	 */
	private LinearLayout llBack, llHeader, llBasicEdit, llEduEdit, llExpectInternEdit, llSkill, llSkillAdd, llSkillEdit;
	private LinearLayout llProjectExp, llProjectExpAdd, llProjectExpEdit, llSchoolExp, llSchoolExpAdd, llSchoolExpEdit;
	private LinearLayout llInternExp, llInternExpAdd, llInternExpEdit, llSelfDescExp, llSelfDescExpAdd, llSelfDescExpEdit;
	private LinearLayout llSelectContent, llWorkState;
	private RelativeLayout rlSkillShow, rlProjectExpShow, rlSchoolExpShow, rlInternExpShow, rlSelfDescExpShow;
	private WithScrollListView wlvBasic, wlvExpect, wlvSkillContent, wlvProjectExpContent, wlvSchoolExpContent;
	private WithScrollListView wlvInternExpContent;
	private WithScrollExpandableListView wlvEdu;
	private ImageView ivHeader,ivStateIcon;
	private TextView tvTitle, tvHeaderNotice, tvSelfDescExpContent, tvDegree, tvStateContent;
	private Button btnPreview, btnSelect;

	private BasicAdapter basicAdapter;
	private EduLVAdapter eduLVAdapter;
	private ExpectAdapter expectAdapter;

	/**
	 * Current resume data. dhVitae rebuilds all of it, and result codes 31, 32 and 33 replace
	 * basicInfo, list_edu and intern with what an editor returned.
	 */
	private BasicInfo basicInfo;
	private InternExpect intern;
	/**
	 * initBoot creates the lists as ArrayList instances. This lets the click handlers cast them to
	 * ArrayList for putParcelableArrayListExtra and call isEmpty or clear before any load.
	 */
	private List<Education> list_edu;
	private List<CommonExp> list_project_exp;
	private List<CommonExp> list_school_exp;
	private List<CommonExp> list_inter_exp;
	private List<Skill> list_skill;

	private ProgressHttpLocalDialog httpLocalDialog;
	private ProgressHttpNewDialog httpNewDialog;

	/**
	 * Sent as the uid header on private requests and hashed into the avatar upload key; it is 0
	 * when no uid is stored.
	 */
	private long uId;
	private int resume_degree = 0;// 简历完整度
	/**
	 * Set once an avatar is known, so the 10 points for the header are added at most once per
	 * load, even when the avatar is replaced later through dhUpdateRid.
	 */
	private boolean is_has_header;
	/**
	 * is_basic unlocks education; is_basic and is_edu together unlock the expectation editor;
	 * is_expect_intern unlocks the rest. A loaded resume sets all three, and an empty one clears
	 * all three.
	 */
	private boolean is_basic, is_edu, is_expect_intern;
	private long rid;// 简历是否存在标识
	/**
	 * Sent as the auth_token header together with uid; it is an empty string when nothing is
	 * stored.
	 */
	private String auth_token;
	private PreferenceHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_vitae);
		// The back button later removes this screen through the same manager with popOneActivity.
		MyActivityManager.getInstance().pushOneActivity(this);// 向栈中添加当前activity
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the stored flag is_vitae_resume is true; initBoot clears that flag, so
		// a plain return to this screen does not refetch.
		if (helper.getPreferenceBoolean("is_vitae_resume", false)) {
			// dhVitae only ever adds to resume_degree, so the tally must start from zero before a
			// reload recounts every section.
			resume_degree = 0;
			initData();
		}
	}

	@Override
	public void initBoot() {
		// helper must exist before onResume or initData run, because both read preferences through
		// it.
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		httpNewDialog = new ProgressHttpNewDialog(this);
		list_edu = new ArrayList<>();
		list_skill=new ArrayList<>();
		list_project_exp=new ArrayList<>();
		list_school_exp=new ArrayList<>();
		list_inter_exp=new ArrayList<>();
		// Clearing the flag here means onResume will not reload until the flag is stored as true
		// again.
		helper.setPreferenceBoolean("is_vitae_resume", false);
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnPreview = findView(R.id.btn_btnButton);
		tvDegree = findView(R.id.tv_vDegree);
		llHeader = findView(R.id.ll_vHeader);
		ivHeader = findView(R.id.iv_vHeader);
		tvHeaderNotice = findView(R.id.tv_vHeaderNotice);
		llBasicEdit = findView(R.id.ll_vBasicEdit);
		wlvBasic = findView(R.id.wlv_vBasic);
		llEduEdit = findView(R.id.ll_vEduEdit);
		wlvEdu = findView(R.id.wlv_vEdu);
		llExpectInternEdit = findView(R.id.ll_vInternExpectEdit);
		wlvExpect = findView(R.id.wlv_vInternExpect);
		llSkill = findView(R.id.ll_vSkill);
		llSkillAdd = findView(R.id.ll_vSkillAdd);
		rlSkillShow = findView(R.id.rl_vSkillShow);
		llSkillEdit = findView(R.id.ll_vSkillEdit);
		wlvSkillContent = findView(R.id.wlv_vSkillContent);
		llProjectExp = findView(R.id.ll_vProjectExp);
		llProjectExpAdd = findView(R.id.ll_vProjectExpAdd);
		rlProjectExpShow = findView(R.id.rl_vProjectExpShow);
		llProjectExpEdit = findView(R.id.ll_vProjectExpEdit);
		wlvProjectExpContent = findView(R.id.wlv_vProjectExpContent);
		llSchoolExp = findView(R.id.ll_vSchoolExp);
		llSchoolExpAdd = findView(R.id.ll_vSchoolExpAdd);
		rlSchoolExpShow = findView(R.id.rl_vSchoolExpShow);
		llSchoolExpEdit = findView(R.id.ll_vSchoolExpEdit);
		wlvSchoolExpContent = findView(R.id.wlv_vSchoolExpContent);
		llInternExp = findView(R.id.ll_vInternExp);
		llInternExpAdd = findView(R.id.ll_vInternExpAdd);
		rlInternExpShow = findView(R.id.rl_vInternExpShow);
		llInternExpEdit = findView(R.id.ll_vInternExpEdit);
		wlvInternExpContent = findView(R.id.wlv_vInternExpContent);
		llSelfDescExp = findView(R.id.ll_vSelfDesc);
		llSelfDescExpAdd = findView(R.id.ll_vSelfDescAdd);
		rlSelfDescExpShow = findView(R.id.rl_vSelfDescShow);
		llSelfDescExpEdit = findView(R.id.ll_vSelfDescEdit);
		tvSelfDescExpContent = findView(R.id.tv_vSelfDescContent);
		llSelectContent = findView(R.id.ll_vSelectContent);
		// The selectable content starts collapsed. The button text and drawable set next must
		// match that state, because the btnSelect handler decides which way to toggle from the
		// label text alone.
		llSelectContent.setVisibility(View.GONE);
		btnSelect = findView(R.id.btn_vSelect);
		btnSelect.setText("展示部分内容");
		btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.vitae_iv_close), null, null);
		llWorkState = findView(R.id.ll_vWorkState);
		tvStateContent = findView(R.id.tv_vStateContent);
		ivStateIcon = findView(R.id.iv_vStateIcon);
	}

	@Override
	public void initData() {
		// uid and token are read again on every load, so a reload uses whatever values are stored
		// at that moment.
		uId = helper.getPreferenceLong("uid", 0);
		auth_token=helper.getPreferenceString("auth_token", "");
		tvTitle.setText("简历");

		dhVitae();
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(VitaeActivity.this);
			}
		});
		// The avatar can only be changed once the required sections exist (is_expect_intern).
		// DialogCollect then offers two callbacks: setDeliverCB opens an image picker with request
		// code 10, and setDeleteCB opens the camera with request code 11.
		llHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					DialogCollect collect = new DialogCollect(VitaeActivity.this, "camera");
					collect.show();
					collect.setCollectCB(new DialogCollect.CollectCallback() {

						@Override
						public void setDeliverCB() {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 10);
						}

						@Override
						public void setDeleteCB() {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to camera.png in external storage;
							// onActivityResult rebuilds exactly this path for request code 11, so
							// the two file names must stay the same.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png")));
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							startActivityForResult(intent, 11);
						}
					});
				}
				
			}
		});

		llBasicEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(basicInfo != null){// 简历未加载成功时没有基本信息可编辑
					Intent intent = new Intent(VitaeActivity.this, BasicEditActivity.class);
					intent.putExtra("intent_basic_info", basicInfo);
					startActivityForResult(intent, 30);
				}
			}
		});

		// With education already present it opens the list screen ExperienceActivity in style 1
		// without waiting for a result. Otherwise it opens EduExpEditActivity with is_edu_null
		// set, and that editor can answer with result code 32.
		llEduEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!is_basic){
					ToastUtils.show(VitaeActivity.this, "请先填写基本信息");
				}else{
				if (is_edu) {
					Intent intent = new Intent(VitaeActivity.this, ExperienceActivity.class);
					intent.putExtra("exp_style", 1);//跳转到ExperienceActivity
					// The cast holds because list_edu is always assigned an ArrayList, either from
					// initBoot or dhVitae or from getParcelableArrayListExtra in onActivityResult.
					intent.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
					startActivity(intent);
				} else {
					Intent intent = new Intent(VitaeActivity.this, EduExpEditActivity.class);
					intent.putExtra("is_edu_null", true);
					intent.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
					startActivityForResult(intent, 30);
				}
			}
			}
		});
		// Enforces the unlock order: a missing basic info or a missing education section each
		// gives its own toast before the expectation editor is opened with the current intern.
		llExpectInternEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!is_basic){
					ToastUtils.show(VitaeActivity.this, "请先填写基本信息");
				}else if(!is_edu){
					ToastUtils.show(VitaeActivity.this, "请先填写教育经历");
				}else{
				Intent intent = new Intent(VitaeActivity.this, ExpectInternActivity.class);
				intent.putExtra("intent_intern", intern);
				startActivityForResult(intent, 30);
				}
			}
		});
		// exp_style values 2, 3 and 4 select project, school and internship experience, and each
		// passes its list under its own extra key. These screens are started without a request
		// code, so no result reaches onActivityResult from them.
		llProjectExpAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					Intent intent=new Intent(VitaeActivity.this, ExperienceActivity.class);
					intent.putExtra("exp_style", 2);
					intent.putParcelableArrayListExtra("intent_project", (ArrayList<CommonExp>)list_project_exp);
					startActivity(intent);
				}
				
			}
		});
		
		// The edit buttons open the same screen as the add buttons but skip the is_expect_intern
		// gate.
		llProjectExpEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VitaeActivity.this, ExperienceActivity.class);
				intent.putExtra("exp_style", 2);
				intent.putParcelableArrayListExtra("intent_project", (ArrayList<CommonExp>)list_project_exp);
				startActivity(intent);	
			}
		});
		
		llSchoolExpAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					Intent intent=new Intent(VitaeActivity.this, ExperienceActivity.class);
					intent.putExtra("exp_style", 3);
					intent.putParcelableArrayListExtra("intent_school", (ArrayList<? extends Parcelable>) list_school_exp);
					startActivity(intent);
				}				
			}
		});
		
		llSchoolExpEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VitaeActivity.this, ExperienceActivity.class);
				intent.putExtra("exp_style", 3);
				intent.putParcelableArrayListExtra("intent_school", (ArrayList<? extends Parcelable>) list_school_exp);
				startActivity(intent);				
			}
		});
		
		llInternExpAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					Intent intent=new Intent(VitaeActivity.this, ExperienceActivity.class);
					intent.putExtra("exp_style", 4);
					intent.putParcelableArrayListExtra("intent_inter", (ArrayList<? extends Parcelable>) list_inter_exp);
					startActivity(intent);
				}
						
			}
		});
		
		llInternExpEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VitaeActivity.this, ExperienceActivity.class);
				intent.putExtra("exp_style", 4);
				intent.putParcelableArrayListExtra("intent_inter", (ArrayList<? extends Parcelable>) list_inter_exp);
				startActivity(intent);				
			}
		});

		// The expanded state is not stored anywhere else. The handler compares the button label
		// with the collapse text and flips the visibility, label and top drawable together.
		btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnSelect.getText().toString().trim().equals("收起部分内容")) {
					llSelectContent.setVisibility(View.GONE);
					btnSelect.setText("展示部分内容");
					btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.vitae_iv_close), null, null);
				} else {
					llSelectContent.setVisibility(View.VISIBLE);
					btnSelect.setText("收起部分内容");
					btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.vitae_iv_show), null, null);
				}
			}
		});
		llSkillAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					// Add mode sends only is_skill_add true. Edit mode further down also passes
					// the loaded list_skill so the editor can show the existing entries.
					Intent intent = new Intent(VitaeActivity.this, SkillActivity.class);
					intent.putExtra("is_skill_add", true);
					startActivity(intent);
				}
				
			}
		});

		llSkillEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VitaeActivity.this, SkillActivity.class);
				intent.putExtra("is_skill_add", false);
				intent.putParcelableArrayListExtra("list_skill", (ArrayList<?extends Parcelable>) list_skill);
				startActivity(intent);
			}
		});

		llSelfDescExpAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					Intent intent = new Intent(VitaeActivity.this, SelfDescActivity.class);
					intent.putExtra("is_self_add", true);
					startActivityForResult(intent, 30);
				}
				
			}
		});

		llSelfDescExpEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the displayed text. For data from the server this is the Html.fromHtml
				// plain-text version produced in dhVitae, not the raw stored value.
				Intent intent = new Intent(VitaeActivity.this, SelfDescActivity.class);
				intent.putExtra("is_self_add", false);
				intent.putExtra("intent_self", tvSelfDescExpContent.getText().toString());
				startActivityForResult(intent, 30);
			}
		});

		llWorkState.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!is_expect_intern){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					// The order of these four labels matches cases 0 to 3 of work_state in dhVitae
					// and dhUpdateRid. The popup position is sent unchanged as work_state.
					List<String> list_str = new ArrayList<>();
					list_str.add("我在学校，可以来公司实习");
					list_str.add("我在实习，考虑换个公司");
					list_str.add("我在公司所在城市，可以来公司实习");
					list_str.add("我暂时无法实习");
					PopWindowBottom pb = new PopWindowBottom(VitaeActivity.this, list_str);
					pb.showAtLocation(llWorkState, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
	
						@Override
						public void setPopPos(int pos) {
							// Example: picking the third label gives pos 2, which is posted as
							// work_state "2". On success, case 2 of dhUpdateRid shows that same
							// label again.
							dhUpdateRid(2, "", pos);
						}
					});
				}
			}
		});
		btnPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dhAddResume reads list_edu.get(0), so at least one education entry is required.
				// basicInfo and intern are also read there without null checks.
				if(list_edu.isEmpty()){
					ToastUtils.show(VitaeActivity.this, "请先完善必填项");
				}else{
					dhAddResume();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the picker (code 10) and the camera (code 11) end in dhUpToken with a local file
		// path. For the camera, the path is rebuilt from the fixed camera.png file because no data
		// Uri is used.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			String path = CameraUtil.uri2filePath(uri, this);
			dhUpToken(path);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			String file_path = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png")).getPath();
			dhUpToken(file_path);
		}
		
		// This branches on resultCode regardless of requestCode, so editors choose the section by
		// the code they return. For codes 31, 32, 33 and 38, data is read without a null check.
		switch (resultCode) {
		case 31:
			is_basic = true;
			basicInfo = (BasicInfo) data.getSerializableExtra("intent_basic_info");
			basicAdapter = new BasicAdapter(this, basicInfo);
			wlvBasic.setAdapter(basicAdapter);
			break;

		// The returned list replaces list_edu entirely. Every group is expanded so each education
		// entry shows its details without a tap.
		case 32:
			is_edu = true;
			list_edu = data.getParcelableArrayListExtra("intent_edus");
			eduLVAdapter = new EduLVAdapter(this, list_edu);
			wlvEdu.setAdapter(eduLVAdapter);
			for (int i = 0; i < list_edu.size(); i++) {
				wlvEdu.expandGroup(i);
			}
			break;
		case 33:
			intern = (InternExpect) data.getSerializableExtra("intent_intern");
			expectAdapter = new ExpectAdapter(this, intern);
			wlvExpect.setAdapter(expectAdapter);
			// rid is 0 only after dhVitae found no resume, so the bottom button is relabelled to
			// finish creating it.
			if (rid == 0) {
				btnPreview.setText("完成");
			}
			break;

		// An empty or missing self_desc falls back to the prompt container, using the same toggle
		// dhVitae applies to the server value.
		case 38:
			String self_desc = data.getStringExtra("self_desc");
			if (!TextUtils.isEmpty(self_desc)) {
				llSelfDescExp.setVisibility(View.GONE);
				rlSelfDescExpShow.setVisibility(View.VISIBLE);
				tvSelfDescExpContent.setText(self_desc);
			} else {
				llSelfDescExp.setVisibility(View.VISIBLE);
				rlSelfDescExpShow.setVisibility(View.GONE);
			}

			break;
		}
	}

	/**
	 * Fetches the user's resume and redraws every section from the first entry of data.resumes. It
	 * falls back to blank models when that array is empty.
	 */
	private void dhVitae() {// 初始化简历
		String timestamp = String.valueOf(System.currentTimeMillis());
		// The signature combines the timestamp, the endpoint path and the HTTP method. The same
		// timestamp goes into the app_timestamp header so both sides hash identical inputs.
		String md5 = MD5Util.MD5(timestamp, "/v1/private/resume", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token",auth_token);
		// onSuccess, onError and onCancelled each hide the dialog, and onFinished hides it again,
		// so gone may run twice for one request.
		httpNewDialog.visible();
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				httpNewDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				httpNewDialog.gone();
				Log.e("resume:error", String.valueOf(throwable.getMessage()));
			}

			@Override
			public void onFinished() {
				httpNewDialog.gone();
			}

			@Override
			public void onSuccess(String result) {
				httpNewDialog.gone();
				Log.e("resume:success", result);
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					if (status == 10000) {
						JSONObject jb1 = jb.getJSONObject("data");
						JSONArray ja = jb1.getJSONArray("resumes");
						// Only the first resume in the array is used; any further entries are
						// ignored.
						if (ja.length() != 0) {// 判断是否有简历
							// The job-type reply is handled in a separate callback. That callback
							// only touches intern after checking it for null and for an empty
							// position_type.
							dhGetJobType();
							JSONObject jb2 = ja.getJSONObject(0);
							rid = jb2.getLong("rid");
							// rid is stored in preferences as well as in the field, and the
							// empty-resume branch stores 0.
							helper.setPreferenceLong("rid", rid);
							int work_state;
							String avatar = jb2.getString("avatar");
							// An empty avatar string keeps the layout's default header image, and
							// no points are added for it.
							if (!"".equals(avatar)) {// 判断是否有头像
								ImageOptions option = new ImageOptions.Builder()
										.setLoadingDrawableId(R.drawable.vitae_iv_add_header)
										.setFailureDrawableId(R.drawable.vitae_iv_add_header).setCircular(true)
										.build();
								x.image().bind(ivHeader, avatar, option);
								resume_degree += 10;
								is_has_header = true;
							} 
							is_basic = true;                                    // 基本信息
							basicInfo = new BasicInfo();
							basicInfo.setUser_id(jb2.getInt("user_id"));
							basicInfo.setName(jb2.getString("name"));
							basicInfo.setMale(jb2.getInt("male"));
							basicInfo.setAddress(jb2.getString("address"));
							basicInfo.setPhone(jb2.getString("phone"));
							basicInfo.setEmail(jb2.getString("email"));
							basicInfo.setBirthday(jb2.getLong("birthday"));
							basicAdapter = new BasicAdapter(VitaeActivity.this, basicInfo);
							wlvBasic.setAdapter(basicAdapter);
							resume_degree += 10;
							is_edu = true;
							// education_detail arrives as a string that itself holds a JSON array,
							// so it is read with getString and parsed a second time.
							JSONArray ja1 = new JSONArray(jb2.getString("education_detail"));
							if(list_edu.size() !=0){
								list_edu.clear();                                // 教育经历
							}
							for(int i = 0; i < ja1.length(); i++){
								JSONObject jb3 = ja1.getJSONObject(i);
								Education education = new Education();
								education.setEdu_id(jb3.getInt("edu_id"));
								education.setStart_time(jb3.getString("start_time"));
								education.setEnd_time(jb3.getString("end_time"));
								education.setSchool(jb3.getString("school"));
								education.setMajor(jb3.getString("major"));
								education.setStage(jb3.getString("stage"));
								list_edu.add(education);
							}
							eduLVAdapter = new EduLVAdapter(VitaeActivity.this, list_edu);
							wlvEdu.setAdapter(eduLVAdapter);
							// Expanding every group shows each education entry's details without a
							// tap. The loop runs zero times for an empty list.
							for (int i = 0; i < list_edu.size(); i++) {          
								wlvEdu.expandGroup(i);
							}
							resume_degree += 10;
							is_expect_intern = true;
							intern = new InternExpect();
							intern.setCity_id(jb2.getInt("intern_expect_cid"));
							intern.setCity(jb2.getString("intern_expect_city"));
							intern.setDur_type(jb2.getInt("intern_expect_dur_type"));
							intern.setPosition(jb2.getString("intern_expect_position"));
							intern.setPosition_type(jb2.getString("intern_expect_position_type"));
							intern.setDays_type(jb2.getInt("intern_expect_days_type"));
							intern.setMin_payment(jb2.getInt("intern_expect_min_payment"));
							expectAdapter = new ExpectAdapter(VitaeActivity.this, intern);
							wlvExpect.setAdapter(expectAdapter);
							resume_degree += 10;
							
							if(jb2.getString("skill") != "null"){
								// Skills arrive as a JSON array in string form. A non-empty array
								// fills list_skill, shows the list and adds 10; an empty one shows
								// the add prompt instead.
								JSONArray ja_skill = new JSONArray(jb2.getString("skill"));
								if(ja_skill.length()>0){
									llSkill.setVisibility(View.GONE);
									rlSkillShow.setVisibility(View.VISIBLE);
									if(list_skill.size() != 0){
										list_skill.clear();
									}
									for(int i = 0; i < ja_skill.length(); i++){
										JSONObject jb_skill = ja_skill.getJSONObject(i);
										Skill skill = new Skill();
										skill.setSkill_id(jb_skill.getInt("skill_id"));
										skill.setSkill(jb_skill.getString("skill"));
										list_skill.add(skill);
									}
									VitaeSkillAdapter vitaeSkillAdapter = new VitaeSkillAdapter(VitaeActivity.this, list_skill);
									wlvSkillContent.setAdapter(vitaeSkillAdapter);
									resume_degree += 10;
								}else{
									llSkill.setVisibility(View.VISIBLE);
									rlSkillShow.setVisibility(View.GONE);
								}
							}else{
								llSkill.setVisibility(View.VISIBLE);
								rlSkillShow.setVisibility(View.GONE);
							}                            //end 技能
							
							if(jb2.getString("project_exp") != "null"){
								// Project, school and internship experience share the CommonExp
								// shape, and their keys are camelCase (startTime, endTime), unlike
								// the snake_case education keys. Each non-empty section adds 10.
								JSONArray ja_project_exp = new JSONArray(jb2.getString("project_exp"));
								if (ja_project_exp.length() > 0){
									llProjectExp.setVisibility(View.GONE);
									rlProjectExpShow.setVisibility(View.VISIBLE);
									if (list_project_exp.size() != 0){
										list_project_exp.clear();
									}
									for (int i = 0 ; i < ja_project_exp.length(); i++){
										JSONObject jb_project_exp = ja_project_exp.getJSONObject(i);
										CommonExp projectExp = new CommonExp();
										projectExp.setId(jb_project_exp.getInt("id"));
										projectExp.setStartTime(jb_project_exp.getString("startTime"));
										projectExp.setEndTime(jb_project_exp.getString("endTime"));
										projectExp.setName(jb_project_exp.getString("name"));
										projectExp.setRole(jb_project_exp.getString("role"));
										projectExp.setContent(jb_project_exp.getString("content"));
										list_project_exp.add(projectExp);
									}
									ProjectExpAdapter projectExpAdapter = new ProjectExpAdapter(VitaeActivity.this, list_project_exp);
									wlvProjectExpContent.setAdapter(projectExpAdapter);
									resume_degree+=10;
								}else{
									llProjectExp.setVisibility(View.VISIBLE);
									rlProjectExpShow.setVisibility(View.GONE);
									list_project_exp.clear();
								}
							}else{
								llProjectExp.setVisibility(View.VISIBLE);
								rlProjectExpShow.setVisibility(View.GONE);
							}
							
							if(jb2.getString("school_exp") != "null"){
								JSONArray ja_school_exp = new JSONArray(jb2.getString("school_exp"));
								if (ja_school_exp.length() > 0){
									llSchoolExp.setVisibility(View.GONE);
									rlSchoolExpShow.setVisibility(View.VISIBLE);
									if (list_school_exp.size() != 0){
										list_school_exp.clear();
									}
									for (int i = 0 ; i < ja_school_exp.length(); i++){
										JSONObject jb_school_exp = ja_school_exp.getJSONObject(i);
										CommonExp schoolExp = new CommonExp();
										schoolExp.setId(jb_school_exp.getInt("id"));
										schoolExp.setStartTime(jb_school_exp.getString("startTime"));
										schoolExp.setEndTime(jb_school_exp.getString("endTime"));
										schoolExp.setName(jb_school_exp.getString("name"));
										schoolExp.setRole(jb_school_exp.getString("role"));
										schoolExp.setContent(jb_school_exp.getString("content"));
										list_school_exp.add(schoolExp);
									}
									SchoolExpAdapter schoolExpAdapter = new SchoolExpAdapter(VitaeActivity.this, list_school_exp);
									wlvSchoolExpContent.setAdapter(schoolExpAdapter);
									resume_degree += 10;
								}else{
									llSchoolExp.setVisibility(View.VISIBLE);
									rlSchoolExpShow.setVisibility(View.GONE);
									list_school_exp.clear();
								}
							}else{
								llSchoolExp.setVisibility(View.VISIBLE);
								rlSchoolExpShow.setVisibility(View.GONE);
							}
							
							if(jb2.getString("inter_exp") != "null"){
								JSONArray ja_inter_exp = new JSONArray(jb2.getString("inter_exp"));
								if (ja_inter_exp.length() > 0){
									llInternExp.setVisibility(View.GONE);
									rlInternExpShow.setVisibility(View.VISIBLE);
									if (list_inter_exp.size() != 0){
										list_inter_exp.clear();
									}
									for (int i = 0 ; i < ja_inter_exp.length(); i++){
										JSONObject jb_inter_exp = ja_inter_exp.getJSONObject(i);
										CommonExp interExp = new CommonExp();
										interExp.setId(jb_inter_exp.getInt("id"));
										interExp.setStartTime(jb_inter_exp.getString("startTime"));
										interExp.setEndTime(jb_inter_exp.getString("endTime"));
										interExp.setName(jb_inter_exp.getString("name"));
										interExp.setRole(jb_inter_exp.getString("role"));
										interExp.setContent(jb_inter_exp.getString("content"));
										list_inter_exp.add(interExp);
									}
									InternExpAdapter internExpAdapter = new InternExpAdapter(VitaeActivity.this, list_inter_exp);
									wlvInternExpContent.setAdapter(internExpAdapter);
									resume_degree += 10;
								}else{
									llInternExp.setVisibility(View.VISIBLE);
									rlInternExpShow.setVisibility(View.GONE);
									list_inter_exp.clear();
								}
							}else{
								llInternExp.setVisibility(View.VISIBLE);
								rlInternExpShow.setVisibility(View.GONE);
							}
							
							
							// Html.fromHtml turns any markup into plain text before trimming, so
							// the view shows readable text and the edit button passes that text
							// on.
							String selfDesc = jb2.getString("self_desc");
							if (!TextUtils.isEmpty(selfDesc)) {
								llSelfDescExp.setVisibility(View.GONE);
								rlSelfDescExpShow.setVisibility(View.VISIBLE);
								tvSelfDescExpContent.setText(Html.fromHtml(selfDesc).toString().trim());
								resume_degree += 10;
							} else {
								llSelfDescExp.setVisibility(View.VISIBLE);
								rlSelfDescExpShow.setVisibility(View.GONE);
							}

							// Values 0 to 3 select a label, and any other value leaves the
							// previous label in place. The 10 points below are added whatever the
							// value is.
							work_state = jb2.getInt("work_state");
							switch (work_state) {
							case 0:
								tvStateContent.setText("我在学校，可以来公司实习");
								break;
							case 1:
								tvStateContent.setText("我在实习，考虑换个公司");
								break;
							case 2:
								tvStateContent.setText("我在公司所在城市，可以来公司实习");
								break;
							case 3:
								tvStateContent.setText("我暂时无法实习");
								break;
							}
							// Basic info, education, expectation and work state always count, so a
							// loaded resume shows at least 40%. Example: an avatar, one skill and
							// a self description add 10 each to those 40, giving 70%.
							resume_degree += 10;
							tvDegree.setText(resume_degree + "%");
						} else { // 没有简历则初始化所有
							// With no resume, all three gates are cleared and rid is stored as 0.
							// The adapters receive fresh models: male -1, birthday 0 and min
							// payment -1.
							is_basic = false;
							is_edu = false;
							is_expect_intern = false;
							helper.setPreferenceLong("rid", 0);
							rid = 0;

							basicInfo = new BasicInfo();
							basicInfo.setMale(-1);
							basicInfo.setBirthday(0);
							basicAdapter = new BasicAdapter(VitaeActivity.this, basicInfo);
							wlvBasic.setAdapter(basicAdapter);

							list_edu = new ArrayList<>();
							list_edu.clear();
							eduLVAdapter = new EduLVAdapter(VitaeActivity.this, list_edu);
							wlvEdu.setAdapter(eduLVAdapter);
							wlvEdu.expandGroup(0);

							intern = new InternExpect();
							intern.setMin_payment(-1);
							expectAdapter = new ExpectAdapter(VitaeActivity.this, intern);
							wlvExpect.setAdapter(expectAdapter);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts to update/ followed by the rid from the last dhVitae. update 1 sends the avatar and
	 * update 2 sends work_state. Any other value sends an empty option object.
	 */
	private void dhUpdateRid(final int update, final String avatar, final int work_state) {// 更新简历
																							// 更新的参数类型
																							// update=1为头像url
																							// update=2为当前工作状态work_state
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/update/" + rid, "post");
		JSONObject jParams = new JSONObject();
		if (update == 1) {
			try {
				jParams.put("avatar", avatar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(update == 2) {
			try {
				// work_state is sent as a string, while dhVitae reads it back with getInt.
				jParams.put("work_state", work_state + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/update/" + rid);
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token",auth_token);
		// The changed fields travel as JSON text in the single form field option, the same way
		// dhAddResume sends its fields.
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				httpLocalDialog.gone();
				Log.e("update_rid:error", String.valueOf(throwable.getMessage()));
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("update_rid:success", result);
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					if (status == 10000) {
						// Only after the server accepts the change is the screen updated. The
						// avatar is loaded from the given URL as a circle, and the degree gains 10
						// only if no header was counted before.
						if (update == 1) {
							ImageOptions option = new ImageOptions.Builder()
									.setLoadingDrawableId(R.drawable.vitae_iv_add_header)
									.setFailureDrawableId(R.drawable.vitae_iv_add_header).setCircular(true)
									.build();
							x.image().bind(ivHeader, avatar, option);
							if (!is_has_header) {
								is_has_header = true;
								resume_degree += 10;
								tvDegree.setText(resume_degree + "%");
							}
						} else if (update == 2) {
							switch (work_state) {
							case 0:
								tvStateContent.setText("我在学校，可以来公司实习");
								break;
							case 1:
								tvStateContent.setText("我在实习，考虑换个公司");
								break;
							case 2:
								tvStateContent.setText("我在公司所在城市，可以来公司实习");
								break;
							case 3:
								tvStateContent.setText("我暂时无法实习");
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Creates the resume from basicInfo, the first education entry and intern. The caller must
	 * make sure list_edu is not empty.
	 */
	private void dhAddResume() {// 添加简历
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/add",
				"post");
		JSONArray ja = new JSONArray();
		JSONObject jb_edu = new JSONObject();
		try {
			// Only list_edu.get(0) is sent; any further education entries are left out of this
			// request.
			jb_edu.put("school", list_edu.get(0).getSchool());
			jb_edu.put("major", list_edu.get(0).getMajor());
			jb_edu.put("stage", list_edu.get(0).getStage());
			jb_edu.put("start_time", list_edu.get(0).getStart_time());
			jb_edu.put("end_time", list_edu.get(0).getEnd_time());
			jb_edu.put("edu_id", list_edu.get(0).getEdu_id());
			ja.put(jb_edu);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("name", basicInfo.getName());
			jParams.put("male", basicInfo.getMale());
			jParams.put("birthday", basicInfo.getBirthday());
			jParams.put("address", basicInfo.getAddress());
			jParams.put("phone", basicInfo.getPhone());
			jParams.put("email", basicInfo.getEmail());
			// education_detail is sent as array text inside the JSON, which matches how dhVitae
			// parses it back with a second JSONArray.
			jParams.put("education_detail", ja.toString());
			jParams.put("intern_expect_cid", intern.getCity_id());
			jParams.put("intern_expect_city", intern.getCity());
			jParams.put("intern_expect_dur_type", intern.getDur_type());
			jParams.put("intern_expect_position", intern.getPosition());
			jParams.put("intern_expect_position_type", intern.getPosition_type());
			jParams.put("intern_expect_days_type", intern.getDays_type());
			jParams.put("intern_expect_min_payment", intern.getMin_payment());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/add");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token",auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				httpLocalDialog.gone();
				Log.e("add_resume:error", String.valueOf(throwable.getMessage()));
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("add_resume:success", result);
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					if (status == 10000) {
						// Once the resume exists the button is hidden, and dhVitae reloads so that
						// rid, the gates and the degree come from the server.
						btnPreview.setVisibility(View.GONE);
						dhVitae();// 刷新页面
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches an upload token for an image, then uploads file_path to Qiniu and passes the
	 * resulting URL to dhUpdateRid. The progress dialog stays visible from the token request until
	 * the upload completes.
	 */
	private void dhUpToken(final String file_path) {// 获取七牛token
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/upload/upToken", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/upload/upToken");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token",auth_token);
		params.addBodyParameter("mediaType", "image");
		httpLocalDialog.visible();
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Log.e("error:token", String.valueOf(throwable.getMessage()));
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("success:token", "upload token response received");
				try {
					JSONObject jb = new JSONObject(result);
					int status = jb.getInt("status");
					if (status == 10000) {
						JSONObject jb2 = jb.getJSONObject("data");
						final String token = jb2.getString("uptoken");
						// Example for uid 42: MD5Str("42") + "/" + MD5Str(timestamp) + ".png". The
						// signing timestamp is reused, so uploads made in different milliseconds
						// get different keys.
						final String key = MD5Util.MD5Str(uId + "") + "/" + MD5Util.MD5Str(timestamp) + ".png";
						UploadManager uploadManager = HttpHelp.getUploadManager(VitaeActivity.this);
						uploadManager.put(file_path, key, token, new UpCompletionHandler() {

							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								httpLocalDialog.gone();
								// A status other than 200 only hides the dialog; the header and
								// the degree stay unchanged and no message is shown.
								if (info.statusCode == 200) {
									try {
										String str = response.getString("key");
										// The stored avatar URL is server_url joined with the key
										// returned by the upload, so it points under the app's own
										// server address.
										String str_key = getString(R.string.server_url) + "/" + str;
										dhUpdateRid(1, str_key, -1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, null);
					} else {
						// A token reply whose status is not 10000 ends the flow here, with no
						// upload.
						httpLocalDialog.gone();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					httpLocalDialog.gone();
				}
			}
		});
	}

	/**
	 * Loads the full job-type tree so the ids in intern's position_type can be shown as names.
	 * This request is signed but sends neither uid nor auth_token.
	 */
	private void dhGetJobType() {// 获取所有实习岗位分类
		String timestamp = String.valueOf(System.currentTimeMillis());
		String md5 = MD5Util.MD5(timestamp, "/v1/getJobType", "get");
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/getJobType");
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		httpLocalDialog.visible();
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Log.e("get_job_type:onError", String.valueOf(throwable.getMessage()));
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("get_job_type:onSuccess", result);
				httpLocalDialog.gone();
				try {
					JSONObject jObject = new JSONObject(result);
					int status = jObject.getInt("status");
					if (status == 10000) {
						JSONObject jb = jObject.getJSONObject("data");
						// All sub_types from every job type are flattened into one list, keeping
						// the server's order.
						List<SubTypes> list_subtypes = new ArrayList<>();
						JSONArray ja = jb.getJSONArray("job_type");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb_job_type = ja.getJSONObject(i);
							JSONArray ja_sub_type = jb_job_type.getJSONArray("sub_types");
							for (int j = 0; j < ja_sub_type.length(); j++) {
								JSONObject jb_sub_type = ja_sub_type.getJSONObject(j);
								SubTypes subTypes = new SubTypes();
								subTypes.setGroup_id(jb_sub_type.getInt("group_id"));
								subTypes.setGroup_name(jb_sub_type.getString("group_name"));
								list_subtypes.add(subTypes);
							}
						}
						// position_type holds comma-separated group ids. A name is collected for
						// each subtype whose id is in that list, so the order follows
						// list_subtypes, not the id string. Example: "5,2" with subtypes 2=A and
						// 5=B gives A then B.
						if (intern != null && !TextUtils.isEmpty(intern.getPosition_type())) {
							String[] position_type_ids = intern.getPosition_type().split(",");
							List<String> list = new ArrayList<>();
							for (int i = 0; i < list_subtypes.size(); i++) {
								for (int j = 0; j < position_type_ids.length; j++) {
									if (list_subtypes.get(i).getGroup_id() == Integer.parseInt(position_type_ids[j])) {
										list.add(list_subtypes.get(i).getGroup_name());
									}
								}
							}
							// The names are joined with commas and no trailing separator; an empty
							// match list leaves str empty.
							String str = "";
							for (int i = 0; i < list.size(); i++) {
								if (i < list.size() - 1) {
									str += list.get(i) + ",";
								} else {
									str += list.get(i);
								}
							}
							// A new ExpectAdapter is built so the expectation list shows the
							// resolved names held in position_name.
							intern.setPosition_name(str);
							expectAdapter = new ExpectAdapter(VitaeActivity.this, intern);
							wlvExpect.setAdapter(expectAdapter);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
}
