/*
 * Lists the jobs the user has delivered applications to. Each row shows the company avatar, job
 * name, delivery date, company, city and a pay line. The channel type splits rows into internship
 * postings, shown with days per week and a daily pay range, and campus postings, shown with a
 * yearly pay range in units of 10000. setDeliverList must provide the list before the view asks
 * for a count. Each row's status text is always "【已投递】".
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

/**
 * 我的投递外部分Adapter
 */
public class DeliverOutAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Job> list_deliver;
	private Context context;

	public DeliverOutAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDeliverList(List<Job> list_deliver) {
		this.list_deliver = list_deliver;
	}

	@Override
	public int getCount() {
		// Depends on setDeliverList having supplied a non-null list.
		return list_deliver.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_deliver_out, null);
			holder.ivImg = (ImageView) view.findViewById(R.id.iv_img);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
			holder.tvCity = (TextView) view.findViewById(R.id.tv_city);
			holder.tvWeekDays = (TextView) view.findViewById(R.id.tv_weekDays);
			holder.tvPay = (TextView) view.findViewById(R.id.tv_pay);
			holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			holder.tvMark = (TextView) view.findViewById(R.id.tv_mark);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Job job = list_deliver.get(position);
		x.image().bind(holder.ivImg, job.getCompany_avatar(), ImgOptions.getOptions());
		holder.tvName.setText(job.getName());
		// Shows the delivery time as month and day in Chinese, formatted by VerifyUtil.timeToStr.
		holder.tvDate.setText(VerifyUtil.timeToStr(job.getDelivery_time(),"MM月dd日"));
		holder.tvCompany.setText(job.getCompany_name());
		holder.tvCity.setText(job.getCity());
		holder.tvWeekDays.setText(job.getWorkdays()+"天/周");

		// Channel types 1 and 2 count as internships; every other value falls to the campus
		// branch.
		if (job.getChannel_type() == 1 || job.getChannel_type() == 2) {
			holder.tvMark.setText("实习");
			holder.tvMark.setBackgroundResource(R.drawable.intern_mark_shape);
			holder.tvWeekDays.setVisibility(View.VISIBLE);
			// A max payment of 0 means pay is negotiable. The icon is cleared because the recycled
			// view may still carry the salary icon from an earlier row.
			if (job.getMax_payment() == 0) {
				holder.tvPay.setText("面议");
				holder.tvPay.setCompoundDrawables(null, null, null, null);
			} else {
				holder.tvPay.setText("  " + job.getMin_payment() + "-" + job.getMax_payment() + "/天");
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first, or the icon would not show at a usable size.
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.iv_salary);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.tvPay.setCompoundDrawables(drawable, null, null, null);
			}
		} else {
			holder.tvMark.setText("校招");
			holder.tvMark.setBackgroundResource(R.drawable.school_mark_shape);
			// Campus rows hide the days-per-week field, and the internship branch sets it visible
			// again for recycled views.
			holder.tvWeekDays.setVisibility(View.GONE);
			if (job.getMax_payment() == 0) {
				holder.tvPay.setText("面议");
				holder.tvPay.setCompoundDrawables(null, null, null, null);
			} else {
				// Yearly amounts are divided by 10000 to read in 万, so a range of 80000 to 150000
				// shows as 8-15万/年.
				holder.tvPay.setText("  " + job.getMin_payment() / 10000 + "-"
						+ job.getMax_payment() / 10000 + "万/年");
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.iv_salary);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.tvPay.setCompoundDrawables(drawable, null, null, null);

			}
		}

		holder.tvStatus.setText("【已投递】");
		return view;
	}

	class ViewHolder {
		ImageView ivImg;
		TextView tvName, tvDate, tvCompany, tvCity, tvWeekDays, tvPay, tvStatus,
				tvMark;
	}
}
