/*
 * Shows a list of companies, each row with an avatar loaded through xUtils, the name, the type in
 * parentheses and a title. The list is supplied after construction through either setter, and
 * getView fills a cached adapter_company row from the entry at that position.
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

/**
 * 收藏：企业收藏Adapter
 */
public class CompanyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Null until setList or setCompanyList is called, and getCount reads its size, so one of them
	 * must run before the adapter is attached to a list view.
	 */
	private List<Company> list_company;

	private Context context;

	public CompanyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setCompanyList(List<Company> list_company) {
		this.list_company = list_company;
	}

	/**
	 * Same effect as setCompanyList; both replace the list reference. If the adapter is already
	 * showing, notifyDataSetChanged is needed for the new list to appear.
	 */
	public void setList(List<Company> list_company) {
		this.list_company = list_company;
	}

	private CollectCB collectCB;

	public void setCompanyCallback(CollectCB collectCB) {
		this.collectCB = collectCB;
	}

	/**
	 * Callback that takes a row position; setCompanyCallback stores it in collectCB.
	 */
	public interface CollectCB {
		void setCollectPos(int pos);
	}

	@Override
	public int getCount() {
		return list_company.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_company, null);
			holder.llCompany = (LinearLayout) convertView
					.findViewById(R.id.ll_company);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_cPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_cName);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_cStyle);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_cContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Company company = list_company.get(position);

		// x.image().bind loads the avatar URL into the ImageView asynchronously, using the shared
		// display options from ImgOptions.
		x.image().bind(holder.ivPic, company.getAvatar(),
				ImgOptions.getOptions());
		holder.tvName.setText(company.getName());
		// Type wrapped in parentheses, e.g. a type of "IT" shows as "(IT)".
		holder.tvType.setText("(" + company.getType() + ")");
		holder.tvTitle.setText(company.getTitle());
		return convertView;
	}

	class ViewHolder {
		LinearLayout llCompany;
		ImageView ivPic;
		TextView tvName;
		TextView tvType;
		TextView tvTitle;
	}
}
