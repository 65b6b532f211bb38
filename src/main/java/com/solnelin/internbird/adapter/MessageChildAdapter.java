/*
 * Shows jobs the user has applied to, one row per Job with name, delivery time, company, city,
 * workdays per week, education level, daily pay and application status. setMessageList must supply
 * the list before the list view calls getCount. Education and status arrive as integer codes and
 * are turned into labels here; status also picks a green or black text colour, and for an
 * interview invitation the choice depends on whether the interview time has passed.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

public class MessageChildAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Kept to read the colour resources applied to the status text.
	 */
	private Context context;
	private List<Job> jobs;
	
	public MessageChildAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}
	
	public void setMessageList(List<Job> jobs){
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
		return jobs.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder ch = null;
		// Views are looked up once per inflated row; recycled rows take them from the holder in
		// the tag.
		if (convertView == null) {
			ch = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_message_child, null);
			ch.tvName = (TextView)convertView.findViewById(R.id.tv_mcName);
			ch.tvTime = (TextView) convertView.findViewById(R.id.tv_mcDeadline);
			ch.tvCompany = (TextView)convertView.findViewById(R.id.tv_mcCompany);
			ch.tvCity = (TextView)convertView.findViewById(R.id.tv_mcCity);
			ch.tvWeekDays = (TextView)convertView.findViewById(R.id.tv_mcWeekDays);
			ch.tvEdu = (TextView)convertView.findViewById(R.id.tv_mcEdu);
			ch.tvPay = (TextView)convertView.findViewById(R.id.tv_mcPay);
			ch.tvStatus = (TextView)convertView.findViewById(R.id.tv_mcStatus);
			convertView.setTag(ch);
		}else {
			ch = (ViewHolder) convertView.getTag();
		}
		Job job = jobs.get(position);
		ch.tvName.setText(job.getName());
		// The date shown is the job's delivery time, formatted by VerifyUtil.dateChangeStr.
		ch.tvTime.setText(VerifyUtil.dateChangeStr(job.getDelivery_time()));
		ch.tvCompany.setText(job.getCompany_name());
		ch.tvCity.setText(job.getCity());
		ch.tvWeekDays.setText(job.getWorkdays()+"天/周");
		// Pay reads min-max per day, e.g. 80 and 120 give "80-120/天".
		ch.tvPay.setText(job.getMin_payment() + "-" + job.getMax_payment() + "/天");
		//学历状态code： 0不限 1大专 2本科 3硕士 4博士及以上
		if (job.getEducation() == 1) {
			ch.tvEdu.setText("大专");
		}else if (job.getEducation() == 2) {
			ch.tvEdu.setText("本科");
		}else if (job.getEducation() == 3) {
			ch.tvEdu.setText("硕士");
		}else if (job.getEducation() == 4) {
			ch.tvEdu.setText("博士及以上");
		}else if (job.getEducation() == 0) {
			ch.tvEdu.setText("不限");
		}
		//switch...case进行状态设置
		/*
		 * 1.已投递 2.沟通
		 * 3.面试邀请 4.不合适
		 */
		switch (job.getStatus()) {
		case 1:
			//已投递
			ch.tvStatus.setText("【投递成功】");
			ch.tvStatus.setTextColor(context.getResources().getColor(R.color.font_small_green));
			break;
		case 2:
			//待沟通
			ch.tvStatus.setText("【待沟通】");
			ch.tvStatus.setTextColor(context.getResources().getColor(R.color.font_small_green));
			break;
		case 3:
			//通知面试
			if (job.getInterview_time() <= System.currentTimeMillis()) {
				ch.tvStatus.setText("【已面试】");
				ch.tvStatus.setTextColor(context.getResources().getColor(R.color.font_small_black));
			}else{
				ch.tvStatus.setText("【通知面试】");
				ch.tvStatus.setTextColor(context.getResources().getColor(R.color.font_small_green));
			}
			break;
		case 4:
			//不合适
			ch.tvStatus.setText("【不合适】");
			ch.tvStatus.setTextColor(context.getResources().getColor(R.color.font_small_black));
			break;

		// Any other status leaves the status text and colour unchanged.
		default:
			break;
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView tvName;
		TextView tvTime;
		TextView tvCompany;
		TextView tvCity;
		TextView tvWeekDays;
		TextView tvEdu;
		TextView tvPay;
		TextView tvStatus;
	}

}
