/*
 * Renders job rows from the list passed to setJobList in one of two layouts, chosen by the style
 * string given at construction. The value "job" shows weekly work days and daily pay; any other
 * value shows an education label and yearly pay. Rows are recycled through a ViewHolder kept in
 * the view's tag, and each call loads the company avatar with xUtils.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ImgOptions;

import java.util.List;

import org.xutils.x;

public class HomeAdapter extends BaseAdapter{

	/**
	 * getCount and getView read this without a null check, so setJobList must be called before the
	 * adapter is displayed.
	 */
	private List<Job> jobs;
	private LayoutInflater inflater;
	private Context context;
	private String showStyle;
	public HomeAdapter(Context context, String showStyle) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.showStyle = showStyle;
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
		// Both the item and its id are just the position.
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
			convertView = inflater.inflate(R.layout.adapter_home, null);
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
			//学历
			viewHolder.tvEdu = (TextView) convertView.findViewById(R.id.tv_edu);
			//薪水
			viewHolder.tvPayment = (TextView) convertView.findViewById(R.id.tv_ahPayment);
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
		/**
		 * 区分实习职位和校招职位
		 */
		if(showStyle.equals("job")){
			viewHolder.tvWorkdays.setVisibility(View.VISIBLE);
			viewHolder.tvEdu.setVisibility(View.GONE);
			//一周的工作天数
			viewHolder.tvWorkdays.setText("  "+job.getWorkdays() + "天/周");
			// A maximum pay of 0 marks a negotiable salary. The salary icon is removed because a
			// recycled row may still show it.
			if(job.getMax_payment() == 0){
				viewHolder.tvPayment.setText("面议");
				viewHolder.tvPayment.setCompoundDrawables(null, null, null, null);
			}else{
				viewHolder.tvPayment.setText("  "+job.getMin_payment()+"-"+job.getMax_payment()+"/天");
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.iv_salary);
				// Bounds must be set because setCompoundDrawables uses them rather than the
				// drawable's intrinsic size.
				drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.tvPayment.setCompoundDrawables(drawable1, null, null, null);
			}
		}else{
			viewHolder.tvWorkdays.setVisibility(View.GONE);
			viewHolder.tvEdu.setVisibility(View.VISIBLE);
			// Education codes 0 to 4 map to no requirement, junior college, bachelor, master, and
			// doctorate or above.
			switch(job.getEducation()){
				case 0:
					viewHolder.tvEdu.setText("  不限");
					break;
				case 1:
					viewHolder.tvEdu.setText("  大专");
					break;
				case 2:
					viewHolder.tvEdu.setText("  本科");
					break;
				case 3:
					viewHolder.tvEdu.setText("  硕士");
					break;
				case 4:
					viewHolder.tvEdu.setText("  博士及以上");
					break;
				default:
					break;
			}
			if(job.getMax_payment() == 0){
				viewHolder.tvPayment.setText("面议");
				viewHolder.tvPayment.setCompoundDrawables(null, null, null, null);
			}else{
				// Yearly pay is divided by 10000 to express it in 万, so a stored 80000 to 120000
				// reads as 8-12.
				viewHolder.tvPayment.setText("  "+job.getMin_payment()/10000+"-"+job.getMax_payment()/10000+"万/年");
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.iv_salary);
				drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.tvPayment.setCompoundDrawables(drawable1, null, null, null);
			}
		}
		// Loads the company avatar URL into the row's image view using the shared ImgOptions
		// settings.
		x.image().bind(viewHolder.ivPic, job.getCompany_avatar(), ImgOptions.getOptions());
		return convertView;
	}
	class ViewHolder{
		TextView tvName,tvDeadline,tvCompanyName,tvCity,tvWorkdays,tvPayment,tvEdu;
		ImageView ivPic;
		LinearLayout llJob;
	}

}
