/*
 * Drives a banner ViewPager of ad images that keeps paging far past the number of images.
 * instantiateItem folds each page index back onto the image list and attaches a click listener
 * that opens JobDetailsActivity with extras chosen by the ad's type.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.solnelin.internbird.bean.Ads;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

public class HomeVpAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> viewList;
	private List<Ads> list_ads;

	public HomeVpAdapter(Context context, List<ImageView> viewList,
			List<Ads> list_ads) {
		this.viewList = viewList;
		this.context = context;
		this.list_ads = list_ads;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page index wraps onto the images, e.g. 5 images and page 12 give index 2; list_ads is
		// read at the same index, so it needs at least as many entries as viewList.
		position %= viewList.size();
		if (position < 0) {
			position = viewList.size() + position;
		}
		ImageView view = viewList.get(position);
		final int type_id = list_ads.get(position).getType_id();
		final String url = list_ads.get(position).getUrl();
		final String title = list_ads.get(position).getTitle();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent jumpIntent = new Intent(context,
						JobDetailsActivity.class);
				jumpIntent.putExtra("intent_type", type_id);
				// For types 1 and 2 the last path segment is taken as an id, e.g. a URL ending in
				// "/123" gives 123, and a non-integer segment gives 0. Types 3 and 4 pass the URL
				// and title instead.
				String[] tempStr = url.split("/");
				switch (type_id) {
				case 1:
					if (VerifyUtil.isInteger(tempStr[tempStr.length - 1]))
						jumpIntent.putExtra("company_id",
								Integer.parseInt(tempStr[tempStr.length - 1]));
					else
						jumpIntent.putExtra("company_id", 0);
					break;
				case 2:
					if (VerifyUtil.isInteger(tempStr[tempStr.length - 1]))
						jumpIntent.putExtra("job_id",
								Integer.parseInt(tempStr[tempStr.length - 1]));
					else
						jumpIntent.putExtra("job_id", 0);
					break;
				case 3:
					jumpIntent.putExtra("url", url);
					jumpIntent.putExtra("banner_title", title);
					break;
				case 4:
					jumpIntent.putExtra("banner_title", title);
					jumpIntent.putExtra("url", url);
					break;
				}
				context.startActivity(jumpIntent);
			}
		});
		// The same ImageView serves many page indexes and destroyItem leaves it in place, so it is
		// detached from any parent first; addView throws when the child already has one.
		ViewParent vp = view.getParent();
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(view);
		}
		container.addView(view);
		return view;

	}
}
