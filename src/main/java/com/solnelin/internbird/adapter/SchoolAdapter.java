/*
 * Feeds a list view with job rows showing a company image, job name, company, a time text built
 * from the refresh time, city, an education label and pay. The list comes from setSchoolList and
 * is read on every getCount and getView call, so it must be set before the adapter is attached.
 * Rows are recycled through a ViewHolder kept in each view's tag.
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

public class SchoolAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<Job> list_school_job;

    private LayoutInflater inflater;
    /**
     * Kept only to load the salary icon drawable in getView.
     */
    private Context context;

    public SchoolAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSchoolList(List<Job> list_school_list) {
        this.list_school_job = list_school_list;
    }

    @Override
    public int getCount() {
        return list_school_job.size();
    }

    @Override
    public Object getItem(int position) {
        return list_school_job.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A new row is inflated and its child views are looked up once; a recycled row gets its
        // holder back from the tag and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_school, null);

            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
            viewHolder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
            viewHolder.tvDeadline = (TextView) convertView.findViewById(R.id.tv_deadline);
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.tvEdu = (TextView) convertView.findViewById(R.id.tv_edu);
            viewHolder.tvPay = (TextView) convertView.findViewById(R.id.tv_pay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Job mJob = list_school_job.get(position);
        // xUtils loads the avatar into the image view with the shared options, replacing whatever
        // a recycled row showed before.
        x.image().bind(viewHolder.ivImg, mJob.getCompany_avatar(), ImgOptions.getOptions());

        viewHolder.tvJob.setText(mJob.getName());
        viewHolder.tvDeadline.setText(VerifyUtil.timeShow(mJob.getRefresh_time()));
        viewHolder.tvCompany.setText(mJob.getCompany_name());
        viewHolder.tvCity.setText("  " + mJob.getCity());
        // A max pay of 0 shows the negotiable label instead of a range, and the icon is cleared
        // because a recycled row may still carry it from a paid job.
        if (mJob.getMax_payment() == 0) {
            viewHolder.tvPay.setText("面议");
            viewHolder.tvPay.setCompoundDrawables(null, null, null, null);
        } else {
            // Both bounds are divided by 10000 so the range reads in 万 (ten thousand) per year.
            viewHolder.tvPay.setText("  " + (mJob.getMin_payment() / 10000) + "-" + (mJob.getMax_payment() / 10000) + "万/年");
            Drawable dr = this.context.getResources().getDrawable(R.drawable.iv_salary);
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its minimum size first.
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            viewHolder.tvPay.setCompoundDrawables(dr, null, null, null);
        }

        // Codes 0 to 4 map to an education label; any other value sets no text, so a recycled row
        // keeps the label it had before.
        switch (mJob.getEducation()) {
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
        }

        return convertView;
    }

    /**
     * Caches a row's child views so that each bind skips the lookups.
     */
    class ViewHolder {
        ImageView ivImg;
        TextView tvJob, tvCompany, tvCity, tvDeadline, tvEdu, tvPay;
    }
}
