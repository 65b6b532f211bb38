/*
 * Binds system notices to list rows, switching between two sections of one inflated layout.
 * Notices whose type is 5 show only a text line and a time in the second section. All others show
 * a time, a title, a description and a cover image in the first section. Rows are recycled through
 * a ViewHolder in the view tag, so every bind sets the visibility of both sections.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.SystemNoti;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * List adapter for system notices. setSystemNoti must be called first, because getCount reads the
 * list directly.
 */
public class SystemNotiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getView see the caller's list as it is at each call.
     */
    private List<SystemNoti> list_noti;

    public SystemNotiAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSystemNoti(List<SystemNoti> list_noti) {
        this.list_noti = list_noti;
    }

    @Override
    public int getCount() {
        return list_noti.size();
    }

    /**
     * No item is exposed; a notice at a position can only be reached through the list passed to
     * setSystemNoti.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The row is inflated and its views are looked up only once; recycled rows reuse the
        // holder cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_system_noti, null);
            viewHolder.llFirst = (LinearLayout) convertView.findViewById(R.id.ll_sFirst);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_sPic);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_sTime);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_sTitle);
            viewHolder.llNext = (LinearLayout) convertView.findViewById(R.id.ll_sNext);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_sContent);
            viewHolder.llSecond = (LinearLayout) convertView.findViewById(R.id.ll_sSecond);
            viewHolder.tvNews = (TextView) convertView.findViewById(R.id.tv_sNews);
            viewHolder.tvNewsTime = (TextView) convertView.findViewById(R.id.tv_sNewTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SystemNoti mNoti = list_noti.get(position);
        // Both sections are shown or hidden on every bind, since a recycled row may have shown the
        // other kind of notice.
        if (mNoti.getType_id() != 5) {
            viewHolder.llFirst.setVisibility(View.VISIBLE);
            viewHolder.llSecond.setVisibility(View.GONE);
            viewHolder.tvTime.setText(VerifyUtil.timeToStr(mNoti.getCreate_time(), "MM月dd日 HH:mm"));
            viewHolder.tvTitle.setText(mNoti.getTitle());
            viewHolder.tvContent.setText(mNoti.getDesc());
            // A new options object is built on each bind; the cover is center-cropped, and the
            // default banner image is shown while it loads and after a failure.
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.barner_default).setFailureDrawableId(R.drawable.barner_default)
                    .build();
            x.image().bind(viewHolder.ivPic, mNoti.getCover(), imageOptions);
        } else {
            viewHolder.llFirst.setVisibility(View.GONE);
            viewHolder.llSecond.setVisibility(View.VISIBLE);
            viewHolder.tvNews.setText(mNoti.getDesc());
            viewHolder.tvNewsTime.setText(VerifyUtil.timeToStr(mNoti.getCreate_time(), "MM月dd日 HH:mm"));
        }

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        LinearLayout llFirst, llNext, llSecond;
        ImageView ivPic;
        TextView tvTime, tvTitle, tvContent, tvNews, tvNewsTime;
    }
}
