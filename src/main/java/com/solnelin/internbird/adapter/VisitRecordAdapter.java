/*
 * Lists recent visitors as rows of name, visit count and visit time, and recycles row views
 * through a ViewHolder stored in the tag. setVisitList must be called before the adapter is
 * attached, since getCount reads the list without a null check.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.VisitorRecent;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

public class VisitRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<VisitorRecent> list_visit;

    public VisitRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setVisitList(List<VisitorRecent> list_visit) {
        this.list_visit = list_visit;
    }

    @Override
    public int getCount() {
        return list_visit.size();
    }

    /**
     * No item is exposed; callers read the list they passed to setVisitList.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_visit_record, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_vrName);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_vrCount);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_vrTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        VisitorRecent mVisit = list_visit.get(position);
        viewHolder.tvName.setText(mVisit.getName());
        // Appending an empty string turns the count into text, because a bare int passed to
        // setText would be taken as a string resource id.
        viewHolder.tvCount.setText(mVisit.getCount() + "");
        viewHolder.tvTime.setText(VerifyUtil.dateToTimeStr(mVisit.getVisit_time()));

        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvCount, tvTime;
    }
}
