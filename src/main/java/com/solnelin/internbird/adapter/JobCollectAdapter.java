/*
 * Shows saved jobs as list rows from the list given to setJobList, recycling rows through a
 * ViewHolder kept in the view tag. The intern or campus format is chosen per job from its channel
 * type, not for the whole list. Each row gets a text mark with its own background shape and a
 * company avatar loaded through xUtils.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class JobCollectAdapter extends BaseAdapter{

	/**
	 * getCount reads this unchecked, so setJobList must be called before the list is shown.
	 */
	private List<Job> jobs;
	private LayoutInflater inflater;
	private Context context;
	public JobCollectAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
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
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_job_collect, null);
			//公司头像
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_ahPic);
			//职位名称
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_ahName);
			//刷新时间
			viewHolder.tvDeadline = (TextView) convertView.findViewById(R.id.tv_ahDeadline);
			//公司名
			viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_ahCompanyName);
			//地点
			viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_ahCity);
			//每周工作天数
			viewHolder.tvWorkdays = (TextView) convertView.findViewById(R.id.tv_ahWorkdays);
			//薪水
			viewHolder.tvPayment = (TextView) convertView.findViewById(R.id.tv_ahPayment);
			viewHolder.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		Job job = jobs.get(position);
		//职位名称
		viewHolder.tvName.setText(job.getName());
		//职位刷新时间
		viewHolder.tvDeadline.setText(VerifyUtil.timeShow(job.getRefresh_time()));
		//要聘用该职位的公司名称
		viewHolder.tvCompanyName.setText(job.getCompany_name());
		viewHolder.tvCity.setText("  "+job.getCity());
		//一周的工作天数
		viewHolder.tvWorkdays.setText("  "+job.getWorkdays() + "天/周");
		/**
		 * 区分实习职位和校招职位
		 */
		if(job.getChannel_type() == 1 || job.getChannel_type() == 2){
			viewHolder.tvMark.setText("实习");
			viewHolder.tvMark.setBackgroundResource(R.drawable.intern_mark_shape);
			viewHolder.tvWorkdays.setVisibility(View.VISIBLE);
			// A maximum of 0 means negotiable pay, shown without the salary icon.
			if(job.getMax_payment() == 0){
				viewHolder.tvPayment.setText("面议");
				viewHolder.tvPayment.setCompoundDrawables(null, null, null, null);
			}else{
				viewHolder.tvPayment.setText("  "+job.getMin_payment()+"-"+job.getMax_payment()+"/天");
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.iv_salary);
				drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.tvPayment.setCompoundDrawables(drawable1, null, null, null);
			}
		}else{
			viewHolder.tvMark.setText("校招");
			viewHolder.tvMark.setBackgroundResource(R.drawable.school_mark_shape);
			viewHolder.tvWorkdays.setVisibility(View.GONE);
			if(job.getMax_payment() == 0){
				viewHolder.tvPayment.setText("面议");
				viewHolder.tvPayment.setCompoundDrawables(null, null, null, null);
			}else{
				// Campus pay is shown per year in 万, so a stored 200000 becomes 20.
				viewHolder.tvPayment.setText("  "+job.getMin_payment()/10000+"-"+job.getMax_payment()/10000+"万/年");
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.iv_salary);
				drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.tvPayment.setCompoundDrawables(drawable1, null, null, null);
			}
		}
		// Loads the company avatar by URL with the shared image options.
		x.image().bind(viewHolder.ivPic, job.getCompany_avatar(), ImgOptions.getOptions());
		return convertView;
	}
	class ViewHolder{
		TextView tvName,tvDeadline,tvCompanyName,tvCity,tvWorkdays,tvPayment,tvMark;
		ImageView ivPic;
	}

}
