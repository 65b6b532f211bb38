/*
 * Lists collected companies, binding each Company's avatar, name, type and title into a recycled
 * row. The list arrives through setCompanyList or setList, which both replace the same field. It
 * must be set before the list view asks for a count. Avatars load through the xUtils image loader
 * with the shared ImgOptions settings.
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
import com.solnelin.internbird.bean.Company;
import com.solnelin.internbird.widget.ImgOptions;

import java.util.List;

import org.xutils.x;

public class CollectCompanyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Company> list_company;

    public CollectCompanyAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Same effect as setList: both only swap the list reference and do not notify the view.
     */
    public void setCompanyList(List<Company> list_company) {
        this.list_company = list_company;
    }

    public void setList(List<Company> list_company) {
        this.list_company = list_company;

    }

    @Override
    public int getCount() {
        // Depends on a list having been set through setCompanyList or setList.
        return list_company.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Company at it, so callers wanting the entity must
        // index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_collect_company, null);
            holder.llCompany = (LinearLayout) view.findViewById(R.id.ll_company);
            holder.ivPic = (ImageView) view.findViewById(R.id.iv_cPic);
            holder.tvName = (TextView) view.findViewById(R.id.tv_cName);
            holder.tvType = (TextView) view.findViewById(R.id.tv_cStyle);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_cContent);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Company company = list_company.get(position);
        // The image loader binds the avatar URL to the ImageView asynchronously, with options
        // shared across the app's lists.
        x.image().bind(holder.ivPic, company.getAvatar(), ImgOptions.getOptions());
        holder.tvName.setText(company.getName());
        // Wraps the type in parentheses, so a type "X" shows as "(X)".
        holder.tvType.setText("(" + company.getType() + ")");
        holder.tvTitle.setText(company.getTitle());
        return view;
    }

    class ViewHolder {
        LinearLayout llCompany;
        ImageView ivPic;
        TextView tvName, tvType, tvTitle;
    }
}
