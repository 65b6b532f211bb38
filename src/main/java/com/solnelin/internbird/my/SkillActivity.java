/*
 * Shows the resume's skill list passed in by the caller and starts SkillEditActivity to add a
 * skill. Entering clears the is_vitae_resume preference. A result code of 44 from the editor sets
 * it again and rebinds the list to the returned skills.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SkillAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SkillActivity extends BaseActivity {
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private WithScrollListView wlvSkill;
	private LinearLayout llSkillAdd;
	private boolean is_skill_add;
	
	private List<Skill> list_skill;
	private SkillAdapter skillAdapter;
	private PreferenceHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_skill);
		MyActivityManager.getInstance().pushOneActivity(this);
	}
	
	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		list_skill = new ArrayList<Skill>();
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		wlvSkill = findView(R.id.wlv_skill);
		llSkillAdd = findView(R.id.ll_sSkillAdd);
	}

	@Override
	public void initData() {
		helper.setPreferenceBoolean("is_vitae_resume", false);
		tvTitle.setText("我的技能");
		
		// In add mode the list extra is not read, so list_skill stays the empty list from initBoot
		// and no adapter is set.
		is_skill_add = getIntent().getBooleanExtra("is_skill_add", false);
		if (!is_skill_add) {
			list_skill = getIntent().getParcelableArrayListExtra("list_skill");
			skillAdapter = new SkillAdapter(SkillActivity.this, list_skill);
			wlvSkill.setAdapter(skillAdapter);
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(SkillActivity.this);
			}
		});
		llSkillAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SkillActivity.this, SkillEditActivity.class);
				intent.putExtra("is_skill_add", true);
				// The cast holds because list_skill is either the ArrayList from initBoot or the
				// one returned by getParcelableArrayListExtra.
				intent.putParcelableArrayListExtra("list_skill", (ArrayList<Skill>) list_skill);
				// Request code 40 is not checked on return; onActivityResult acts on the result
				// code alone.
				startActivityForResult(intent, 40);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 44 is what SkillEditActivity sets after a successful upload, with the full
		// updated list as the list_skill extra.
		if (resultCode == 44) {
			helper.setPreferenceBoolean("is_vitae_resume", true);
			list_skill.clear();
			
			list_skill = data.getParcelableArrayListExtra("list_skill");
			// A new adapter is built on the returned list because list_skill now points to a
			// different object than the one the old adapter held.
			skillAdapter = new SkillAdapter(SkillActivity.this, list_skill);
			wlvSkill.setAdapter(skillAdapter);
		}
	}
}
