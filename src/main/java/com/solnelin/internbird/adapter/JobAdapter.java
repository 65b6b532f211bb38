/*
 * Feeds the home page job list: each Job becomes a row with its name, refresh time, company, city,
 * workdays per week, daily pay range and company logo. The constructor leaves the list null, so
 * setJobList must run before the list view first calls getCount. Rows are recycled through a
 * ViewHolder in the view tag, and the logo is loaded through xUtils image binding with the options
 * from ImgOptions.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ImgOptions;

import java.util.List;

import org.xutils.x;

/**
 * 首页招聘列表的适配器
 *
 */
public class JobAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Job> jobs;
	
	public JobAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}
	/**
	 * Only swaps the reference; the list view redraws with the new jobs after notifyDataSetChanged
	 * is called on this adapter.
	 */
	public void setJobList(List<Job> jobs){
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
		ViewHolder vh = null;
		// Views are found once per inflated row and kept in the holder for later binds.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_home, null);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_ahPic);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_ahName);
			vh.tvDeadline = (TextView) convertView.findViewById(R.id.tv_ahDeadline);
			vh.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_ahCompanyName);
			vh.tvCity = (TextView) convertView.findViewById(R.id.tv_ahCity);
			vh.tvWorkdays = (TextView) convertView.findViewById(R.id.tv_ahWorkdays);
			vh.tvPayment = (TextView) convertView.findViewById(R.id.tv_ahPayment);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		Job job = jobs.get(position);
		vh.tvName.setText(job.getName());
		// tvDeadline shows the job's refresh time, formatted by VerifyUtil.dateChangeStr.
		vh.tvDeadline.setText(VerifyUtil.dateChangeStr(job.getRefresh_time()));
		vh.tvCompanyName.setText(job.getCompany_name());
		// City, workdays and pay each get two leading spaces.
		vh.tvCity.setText("  " + job.getCity());
		vh.tvWorkdays.setText("  " + job.getWorkdays() + "天/周");
		// Pay reads min-max per day, e.g. 100 and 150 give "  100-150/天".
		vh.tvPayment.setText("  " + job.getMin_payment() + "-" + job.getMax_payment() + "/天");
		// The image is bound on every call, so a recycled row loads the current job's logo rather
		// than keeping the one it showed before.
		x.image().bind(vh.ivPic, job.getCompany_avatar(), ImgOptions.getOptions());//设置图片
		return convertView;
	}
	
	class ViewHolder{
		ImageView ivPic;
		TextView tvName;
		TextView tvDeadline;
		TextView tvCompanyName;
		TextView tvCity;
		TextView tvWorkdays;
		TextView tvPayment;
	}

}
