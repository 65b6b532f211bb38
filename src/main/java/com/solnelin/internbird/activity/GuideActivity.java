/*
 * Shows a three-page onboarding ViewFlipper that is driven by swipe gestures, and clears cached
 * files and images when it sets up. The activity passes its touch events to a GestureDetector,
 * which calls back into this same class. onFling moves pageIndex and the flipper together. A fling
 * or a tap on the last page opens MainActivity and closes the guide. pageIndex must stay in step
 * with the flipper's shown child, because only pageIndex decides when the last page is reached.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.util.FileUtils;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * 新手引导页
 */
public class GuideActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * 手势控制
	 */
	private GestureDetector detector;
	/**
	 * 当前页索引
	 */
	int pageIndex = 0;
	/**
	 * 中间的布局
	 */
	private ViewFlipper vfGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		// The activity is its own listener, so the gesture callbacks below receive whatever
		// onTouchEvent feeds the detector.
		detector = new GestureDetector(this, this);
	}

	@Override
	public void initView() {
		vfGuide = findView(R.id.vf_guide);
	}

	@Override
	public void initData() {
		// 准备imageview
		vfGuide.addView(addImageView(R.drawable.guide_iv_1));
		// The order of the addView calls fixes the page order, so pageIndex 0, 1 and 2 map to
		// these three images.
		vfGuide.addView(addImageView(R.drawable.guide_iv_2));
		vfGuide.addView(addImageView(R.drawable.guide_iv_3));
		// 删除缓存数据及图片
		deleteFile("file_ads.txt");
		deleteFile("file_city.txt");
		deleteFile("file_hot_word");
		deleteFile("file_job_style.txt");
		FileUtils.clearFiles(Constant.ADS_CACHE_IMAGE);
		FileUtils.clearFiles(Constant.OPEN_SCREEN);
	}

	@Override
	public void initEvent() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen touches reach the gestures only through this call, and the detector's result is
		// what the activity reports as handled.
		return this.detector.onTouchEvent(event);
	}

	private View addImageView(int id) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(id);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * 继承GestureDetector.OnGestureListener是必须覆写的方法,手势监听回调函数
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		/**
		 * 单击触发，最后一张时才会响应
		 */
		if (pageIndex == 2) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			MyActivityManager.getInstance().popOneActivity(this);
		}
		return false;

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The X difference is in pixels; for example, a swipe from x=500 to x=300 gives 200, which
		// is over 120 and counts as a left swipe. Movements of 120 or less either way fall through
		// to return false.
		if (e1.getX() - e2.getX() > 120) { // 当e1中的X比e2大时说明事件是从右向左运动,为滑动状态
			if (pageIndex < 2) {
				pageIndex++;
				vfGuide.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_right_in));
				vfGuide.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_left_out));
				vfGuide.showNext();
			} else {
				// A left fling on the last page leaves the guide the same way a tap there does.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				MyActivityManager.getInstance().popOneActivity(this);
			}
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			// On the first page a right fling changes nothing but is still reported as handled.
			if (pageIndex > 0) {
				pageIndex--;
				vfGuide.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_left_in));
				vfGuide.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_right_out));
				vfGuide.showPrevious();
			}
			return true;
		}
		return false;
	}
}
