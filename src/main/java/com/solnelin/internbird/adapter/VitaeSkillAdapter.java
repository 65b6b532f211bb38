/*
 * Shows each Skill of a list as one read-only row with its skill text. Unlike SkillAdapter, it has
 * no edit control and needs only a Context.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Skill;

import java.util.List;

/**
 * 简历页的技能列表（只读）
 */
public class VitaeSkillAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<Skill> list_skill;

	public VitaeSkillAdapter(Context ctx, List<Skill> list_skill) {
		inflater = LayoutInflater.from(ctx);
		this.list_skill = list_skill;
	}

	@Override
	public int getCount() {
		return list_skill.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Skill.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_vitae_skill, null);
			viewHolder.tvSkillName = (TextView) convertView.findViewById(R.id.tv_vsSkillName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvSkillName.setText(list_skill.get(position).getSkill());
		return convertView;
	}

	class ViewHolder {
		TextView tvSkillName;
	}
}
