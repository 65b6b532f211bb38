/*
 * Adds, edits or deletes one skill in the list handed over by the caller, then uploads the whole
 * list as the resume's skill field. In add mode the new entry gets the next free id. In edit mode
 * the skill extra selects, by skill_id, which entries to change or remove. dhUpdateRid posts the
 * signed request; on a reply status of 10000 it sets is_vitae_resume and returns the list under
 * result code 44.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.util.ListSort;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SkillEditActivity extends BaseActivity {
	
	private long uId;
	private String auth_token;
	/**
	 * Session and resume ids from preferences; rid is part of both the signed path and the request
	 * URL.
	 */
	private long rid;
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnConfirm;
	private EditText etContent;
	private LinearLayout llDelete;
	private boolean is_skill_add;
	private LinearLayout llNotice;
	private LinearLayout llShowNotice;
	private ImageView ivShowNotice;
	/**
	 * Starts true, so the first tap hides the notice panel and shows the down arrow.
	 */
	private boolean is_show = true;
	
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	private List<Skill> list_skill;
	private Skill skill;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_skill_edit);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		list_skill = new ArrayList<Skill>();
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnConfirm = findView(R.id.btn_btnButton);
		etContent = findView(R.id.et_seContent);
		llDelete = findView(R.id.ll_seDelete);
		llNotice = findView(R.id.ll_seNotice);
		llShowNotice = findView(R.id.ll_seShowNotice);
		ivShowNotice = findView(R.id.iv_seShowNotice);
	}

	@Override
	public void initData() {
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		rid = helper.getPreferenceLong("rid", 0);
		
		tvTitle.setText("我的技能");
		btnConfirm.setText("完成");
		
		is_skill_add = getIntent().getBooleanExtra("is_skill_add", false);
		// The list is read in both modes because the upload sends the complete list, not a single
		// skill.
		list_skill = getIntent().getParcelableArrayListExtra("list_skill");
		if (!is_skill_add) {
			// Edit mode needs the skill extra, because its id is how the entry is found later.
			skill = getIntent().getParcelableExtra("skill");
			etContent.setText(skill.getSkill());
			llDelete.setVisibility(View.VISIBLE);
		} else {
			// The delete link reads skill, which is still unset in add mode, so the link is hidden
			// here.
			llDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(SkillEditActivity.this);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (etContent.length() == 0) {
					ToastUtils.show(SkillEditActivity.this, "请输入您的技能");
				} else {
					if (is_skill_add) {
						// An empty list starts ids at 1.
						if (list_skill.size() == 0) {
							Skill skill = new Skill(1, etContent.getText().toString().trim());
							list_skill.add(skill);
						} else {
							// new id follows the last entry after sorting
							ListSort<Skill> sort = new ListSort<Skill>();
							sort.Sort(list_skill, "getSkill_id", "asc");
							// With ids 2, 5 and 3 ordered ascending, the last entry is 5, so the
							// new skill gets 6.
							Skill skill = new Skill(list_skill.get(list_skill.size() - 1).getSkill_id() + 1, etContent.getText().toString().trim());
							list_skill.add(skill);
						}
						// a second press after a failed upload edits the added entry
						skill = list_skill.get(list_skill.size() - 1);
						is_skill_add = false;
					} else {
						// Every entry with the edited id gets the new trimmed text; the list is
						// changed in place before the upload.
						for (int i = 0; i < list_skill.size(); i++) {
							if (list_skill.get(i).getSkill_id() == skill.getSkill_id()) {
								list_skill.get(i).setSkill(etContent.getText().toString().trim());
							}
						}
					}
					dhUpdateRid();
				}
			}
		});
		llDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entries whose id equals the shown skill's id are removed before the remaining
				// list is uploaded.
				for (int i = 0; i < list_skill.size(); i++) {
					if (list_skill.get(i).getSkill_id() == skill.getSkill_id()) {
						list_skill.remove(i);
					}
				}
				dhUpdateRid();
			}
		});
		
		llShowNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (is_show) {
					llNotice.setVisibility(View.GONE);
					ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_down);
				} else {
					llNotice.setVisibility(View.VISIBLE);
					ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_up);
				}
				is_show = !is_show;
			}
		});
	}

	private void dhUpdateRid() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		// request signature over timestamp, path and method
		String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/update/" + rid, "post");
		
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/update/" + rid);
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		
		// Each skill becomes an object with skill_id as a string plus the skill text; for example,
		// id 1 and Java give {"skill_id":"1","skill":"Java"}.
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list_skill.size(); i++) {
			JSONObject jParams = new JSONObject();
			try {
				jParams.put("skill_id", list_skill.get(i).getSkill_id()+"");
				jParams.put("skill", list_skill.get(i).getSkill());
				ja.put(jParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONObject jb = new JSONObject();
		try {
			// The array is put in as its string form, so the value of skill is text holding the
			// array, not a nested JSON array.
			jb.put("skill", ja.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("option", jb.toString());
		
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelled) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isCallbackError) {
				httpLocalDialog.gone();
				// Failures are only logged; the list edits stay in memory and the screen stays
				// open.
				Log.e("update_rid:error", String.valueOf(throwable.getMessage()));
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String response) {
				httpLocalDialog.gone();
				Log.e("update_rid:success", response);
				try {
					JSONObject jResponse = new JSONObject(response);
					// Only status 10000 sets is_vitae_resume and returns the edited list; any
					// other reply leaves the screen open.
					if (jResponse.getInt("status") == 10000) {
						helper.setPreferenceBoolean("is_vitae_resume", true);
						Intent data = new Intent();
						data.putParcelableArrayListExtra("list_skill", (ArrayList<Skill>) list_skill);
						// SkillActivity reloads its list when it receives result code 44.
						setResult(44, data);
						MyActivityManager.getInstance().popOneActivity(SkillEditActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
