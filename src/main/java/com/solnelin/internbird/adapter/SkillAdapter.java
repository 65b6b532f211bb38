/*
 * Lists the resume's skills by name, each with an edit control that opens SkillEditActivity for
 * that skill. The edit intent carries is_skill_add, the whole skill list and the chosen Skill. It
 * is started for result with request code 40 from the hosting Activity, so the answer arrives in
 * that Activity's onActivityResult.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.my.SkillEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 简历：我的技能Adapter
 */
public class SkillAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Skill> list_skill;
	private Activity context;

	/**
	 * Takes an Activity because startActivityForResult is called on it.
	 */
	public SkillAdapter(Activity context, List<Skill> list_skill) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list_skill = list_skill;
	}

	@Override
	public int getCount() {
		return list_skill.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_skill, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_sName);
			viewHolder.llEdit = (LinearLayout) convertView
					.findViewById(R.id.ll_sEdit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(list_skill.get(position).getSkill());
		// A new listener is set on every bind so a recycled row opens the skill at its current
		// position.
		viewHolder.llEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SkillEditActivity.class);
				intent.putExtra("is_skill_add", false);
				// The list given to the constructor must be an ArrayList for this cast.
				intent.putParcelableArrayListExtra("list_skill",
						(ArrayList<Skill>) list_skill);
				// The chosen Skill travels both inside the list and on its own. For example,
				// editing row 1 sends list_skill.get(1) under "skill".
				intent.putExtra("skill", list_skill.get(position));
				// SkillEditActivity answers with result code 44 and the new "list_skill".
				context.startActivityForResult(intent, 40);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		LinearLayout llEdit;
	}
}
