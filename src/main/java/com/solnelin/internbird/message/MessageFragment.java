/*
 * Hosts four message tabs in a ViewPager, each backed by its own fragment, with four text headers
 * above it. onCreateView builds everything once: the fragment list, the headers and pager, the
 * cursor geometry, then the header click listeners. Tapping a header moves the pager to the
 * matching page. The page-change listener then recolours the headers so only the selected one is
 * green, and builds a slide animation for the cursor between tab positions.
 */
package com.solnelin.internbird.message;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.MessagePaperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment:消息板块
 */
public class MessageFragment extends Fragment{
	
	/**
	 * Inflated once and cached, so the pager and its child fragments are not rebuilt when the view
	 * is recreated.
	 */
	private View mView;
	private ImageView ivCursor;
	private TextView tvAll,tvWait,tvInform,tvFail;
	private ViewPager vpViewPager;
	//viewpager
	private MessagePaperAdapter messagePaperAdapter;
	private List<Fragment> list_fragment;
	
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the cursor was last placed at; updated only when onPageSelected builds an animation.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width in pixels of the cursor bitmap, used with offset to work out tab positions.
	 */
	private int bmpW;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only on first inflation. The order matters: initView fills the list created
		// in initBoot, and initEvent wires the headers that initView found.
		if (mView == null) {
			mView =inflater.inflate(R.layout.fragment_message, null);
			initBoot();
			initView();
			initData();
			initEvent();
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}
	

	private void initBoot(){
		list_fragment=new ArrayList<Fragment>();
	}
	
	private void initView(){
		tvAll=(TextView) mView.findViewById(R.id.tv_mAll);
		// All starts green to match the pager's initial page 0.
		tvAll.setTextColor(getActivity().getResources().getColor(R.color.font_green));
		tvWait=(TextView) mView.findViewById(R.id.tv_mWait);
		tvInform=(TextView) mView.findViewById(R.id.tv_mInform);
		tvFail=(TextView) mView.findViewById(R.id.tv_mFail);
		vpViewPager=(ViewPager) mView.findViewById(R.id.vp_mViewPaper);
		list_fragment.add(new AllFragment());
		list_fragment.add(new WaitFragment());
		list_fragment.add(new InformFragment());
		list_fragment.add(new FailFragment());
		// Must run before the listener below is created, because the listener computes its offsets
		// from offset and bmpW when it is constructed.
		InitImageView();
		messagePaperAdapter = new MessagePaperAdapter(getChildFragmentManager(), list_fragment);
		vpViewPager.setAdapter(messagePaperAdapter);
		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		vpViewPager.setCurrentItem(0);
		// A limit of three keeps all four child fragments alive while switching tabs.
		vpViewPager.setOffscreenPageLimit(list_fragment.size()-1);
	}
	
	private void initData(){

	}
	
	private void initEvent(){
		tvAll.setOnClickListener(new txListener(0));
		tvWait.setOnClickListener(new txListener(1));
		tvInform.setOnClickListener(new txListener(2));
		tvFail.setOnClickListener(new txListener(3));
	}
	
	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		ivCursor = (ImageView) mView.findViewById(R.id.iv_mCursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.message_vp_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within a quarter-width tab: a 1080 screen and a 100 bitmap give
		// (270-100)/2 = 85.
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivCursor.setImageMatrix(matrix);// 设置动画初始位置
		ivCursor.setVisibility(View.INVISIBLE);
	}

	//重置字体颜色
	private void resetTextViewColor(){
		tvAll.setTextColor(getActivity().getResources().getColor(R.color.font_small_black));
		tvWait.setTextColor(getActivity().getResources().getColor(R.color.font_small_black));
		tvInform.setTextColor(getActivity().getResources().getColor(R.color.font_small_black));
		tvFail.setTextColor(getActivity().getResources().getColor(R.color.font_small_black));
	}
	
	/**
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * With the numbers above, one = 85*2+100 = 270, a full tab width; two and three come to
		 * 540 and 810.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// Page 0 always animates from one, the second tab's position, whatever page came
				// before.
				animation = new TranslateAnimation(one, 0, 0, 0);
				resetTextViewColor();
				tvAll.setTextColor(getActivity().getResources().getColor(R.color.font_green));
				break;
			case 1:
				// Only a move from a neighbouring page gets an animation. Any other move leaves
				// animation null, so currIndex keeps its old value.
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				resetTextViewColor();
				tvWait.setTextColor(getActivity().getResources().getColor(R.color.font_green));
				break;
			case 2:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				resetTextViewColor();
				tvInform.setTextColor(getActivity().getResources().getColor(R.color.font_green));
				break;
			case 3:
				animation = new TranslateAnimation(two, three, 0, 0);
				resetTextViewColor();
				tvFail.setTextColor(getActivity().getResources().getColor(R.color.font_green));
				break;
			}
			if (animation != null) {
				currIndex = arg0;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
			}
		}
	}
	
	/**
	 * 头标点击监听
	 * 
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// A change of page fires onPageSelected, which recolours the headers.
			vpViewPager.setCurrentItem(index);
		}
	}
	
}
