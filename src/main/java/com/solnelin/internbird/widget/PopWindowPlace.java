/*
 * Full-screen two-list popup for picking a place: the left list shows provinces, and the right
 * list shows the cities of the highlighted province. It opens with province 0 highlighted and that
 * province's cities loaded. Tapping a province moves the highlight and swaps the city list. City
 * picks arrive through the city adapter's callback and go to the PlaceCallback as (province, city)
 * positions, so setCallback must run before a city tap.
 */
package com.solnelin.internbird.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.PlaceCityAdapter;
import com.solnelin.internbird.adapter.PlaceProvinceAdapter;
import com.solnelin.internbird.bean.Province;

import java.util.List;

/**
 * 搜索地点弹出框 
 * 
 */
public class PopWindowPlace extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;
	private View mView, popBg;
	private List<Province> list_province;
	private ListView lvProvince, lvCity;
	private PlaceProvinceAdapter provinceAdapter;
	private PlaceCityAdapter cityAdapter;
	private PlaceCallback callback;

	/**
	 * 地点弹出框
	 * 
	 * @param context
	 * @param props
	 */
	public PopWindowPlace(Context context, List<Province> props) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list_province = props;
		initView();
		initData();
		initEvent();
	}

	// 设置回调
	public void setCallback(PlaceCallback callback) {
		this.callback = callback;
	}

	private void initView() {
		mView = inflater.inflate(R.layout.pop_place, null);
		setContentView(mView);
		popBg = mView.findViewById(R.id.view_ppBg);
		lvProvince = (ListView) mView.findViewById(R.id.lv_ppProvince);
		lvCity = (ListView) mView.findViewById(R.id.lv_ppCity);
	}

	private void initData() {
		// 设置宽高、焦点和背景
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		setAnimationStyle(android.R.style.Animation_Toast);

		provinceAdapter = new PlaceProvinceAdapter(context);
		cityAdapter = new PlaceCityAdapter(context);
		// Both adapters start at province 0, which keeps the highlight and the city list in step
		// before any tap.
		provinceAdapter.setProvinceList(list_province, 0);
		lvProvince.setAdapter(provinceAdapter);

		cityAdapter.setCityList(list_province, 0);
		lvCity.setAdapter(cityAdapter);
		cityAdapter.setPlace(new PlaceCityAdapter.PlaceCityCallback() {
			@Override
			public void setPlace(int province, int city) {
				// This only forwards the pick. The popup is not dismissed on this path, and the
				// city adapter decides which indexes are passed.
				callback.setProAndCity(province, city);
			}
		});
	}

	private void initEvent() {
		popBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping province 4 highlights row 4 and points the city adapter at
				// province 4. notifyDataSetChanged then redraws both lists without setting the
				// adapters again.
				provinceAdapter.setColorPos(position);
				provinceAdapter.notifyDataSetChanged();
				cityAdapter.setProvince(position);
				cityAdapter.notifyDataSetChanged();
			}
		});
	}

	public interface PlaceCallback {
		void setProAndCity(int provincePos, int cityPos);
	}
}
