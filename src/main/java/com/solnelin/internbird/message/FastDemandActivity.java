/*
 * Hosts four invite-list fragments in a ViewPager under four tab labels, with a cursor image that
 * stays hidden. Tapping a label or swiping selects a page. The page-change listener greys every
 * label, turns the selected one green and animates the cursor. onCreate runs initBoot, initView,
 * initData and initEvent in that order, because the fragment list must exist before initView fills
 * it and the pager adapter in initData is built from it. The intent extras is_scheme and
 * fast_status decide whether result code 4 is set on leaving and which tab opens first.
 */
package com.solnelin.internbird.message;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.MessagePaperAdapter;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName  FastDemandActivity
 */
public class FastDemandActivity extends FragmentActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private ViewPager vpViewPager;
    private TextView tvWait, tvAccept, tvRefuse, tvExpire;
    private List<Fragment> list_fragment;
    private MessagePaperAdapter messagePaperAdapter;
    private ImageView ivCursor;// 动画图片
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private PreferenceHelper helper;
    /**
     * When true, both the back button and the back key set result code 4 before the activity is
     * popped.
     */
    private boolean is_scheme;
    /**
     * Tab to open, counted from 1; 0 or less opens the first tab.
     */
    private int fast_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with MyActivityManager here; both exit paths pop it from there.
        MyActivityManager.getInstance().pushOneActivity(this);
        setContentView(R.layout.activity_fast_demand);
        initBoot();
        initView();
        initData();
        initEvent();
    }

    public void initBoot() {
        list_fragment = new ArrayList<>();
        helper = new PreferenceHelper(this);

    }

    public void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_cBack);
        tvTitle = (TextView) findViewById(R.id.tv_cTitle);

        tvWait = (TextView) findViewById(R.id.tv_fdWait);
        // Tab 0 is green from the start, since selecting the first page at startup does not fire
        // onPageSelected.
        tvWait.setTextColor(ContextCompat.getColor(FastDemandActivity.this, R.color.font_green));
        tvAccept = (TextView) findViewById(R.id.tv_fdAccept);
        tvRefuse = (TextView) findViewById(R.id.tv_fdRefuse);
        tvExpire = (TextView) findViewById(R.id.tv_fdExpire);
        vpViewPager = (ViewPager) findViewById(R.id.vp_fdViewPaper);


        // List order is the tab order: indices 0 to 3 match the txListener indices and the cases
        // in onPageSelected.
        list_fragment.add(new FastWaitFragment());
        list_fragment.add(new FastAcceptFragment());
        list_fragment.add(new FastRefuseFragment());
        list_fragment.add(new FastExpireFragment());
    }


    public void initData() {
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);
        tvTitle.setText("快招邀约");
        fast_status = getIntent().getIntExtra("fast_status", 0);

        InitImageView();
        messagePaperAdapter = new MessagePaperAdapter(getSupportFragmentManager(), list_fragment);
        vpViewPager.setAdapter(messagePaperAdapter);
        // The listener is attached before setCurrentItem, so an initial fast_status above 1 fires
        // onPageSelected and colours that tab. fast_status is 1-based, as job_status is; 0 or less
        // opens the first tab.
        vpViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        vpViewPager.setCurrentItem(fast_status >= 1 ? fast_status - 1 : 0);
        // A limit of three, one less than the four pages, keeps every fragment around the current
        // one, so switching tabs does not rebuild them.
        vpViewPager.setOffscreenPageLimit(list_fragment.size() - 1);

        // Opening this screen resets share_message_fast to 0.
        helper.setPreferenceInt("share_message_fast", 0);
    }


    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_scheme) {
                    setResult(4);
                }
                MyActivityManager.getInstance().popOneActivity(FastDemandActivity.this);
            }
        });

        tvWait.setOnClickListener(new txListener(0));
        tvAccept.setOnClickListener(new txListener(1));
        tvRefuse.setOnClickListener(new txListener(2));
        tvExpire.setOnClickListener(new txListener(3));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pops the activity, then still passes the key event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (is_scheme) {
                setResult(4);
            }
            MyActivityManager.getInstance().popOneActivity(FastDemandActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitImageView() {
        ivCursor = (ImageView) findViewById(R.id.iv_fdCursor);
        // The drawable is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.message_vp_line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor in the first quarter of the screen: with screenW=1080 and bmpW=100,
        // 1080/4=270 and (270-100)/2=85.
        offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
        ivCursor.setVisibility(View.GONE);
    }

    private void resetTextViewColor() {
        tvWait.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
        tvAccept.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
        tvRefuse.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
        tvExpire.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
    }


    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * With the numbers above, one=2*85+100=270, one quarter of the screen, so two=540 and
         * three=810 are the starts of tabs 3 and 4.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        int three = one * 3;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;

            // Cases 1 and 2 animate only from a neighbouring tab and case 3 only from tab 2.
            // Coming from any other tab leaves animation null, so the colours change but currIndex
            // keeps its old value.
            switch (arg0) {
                case 0:
                    // Always slides from tab 2's position, whichever tab was active before.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    resetTextViewColor();
                    tvWait.setTextColor(ContextCompat.getColor(FastDemandActivity.this, R.color.font_green));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    resetTextViewColor();
                    tvAccept.setTextColor(ContextCompat.getColor(FastDemandActivity.this, R.color.font_green));
                    break;
                case 2:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(three, two, 0, 0);
                    }
                    resetTextViewColor();
                    tvRefuse.setTextColor(ContextCompat.getColor(FastDemandActivity.this, R.color.font_green));
                    break;
                case 3:
                    animation = new TranslateAnimation(two, three, 0, 0);
                    resetTextViewColor();
                    tvExpire.setTextColor(ContextCompat.getColor(FastDemandActivity.this, R.color.font_green));
                    break;

            }
            if (animation != null) {
                currIndex = arg0;
                animation.setFillAfter(true);// True:控件停留到末位置
                animation.setDuration(300);
                ivCursor.startAnimation(animation);
                // The cursor is hidden again straight after its animation starts.
                ivCursor.setVisibility(View.GONE);
            }

        }

    }

    public class txListener implements View.OnClickListener {
        /**
         * Pager index this label selects, from 0 to 3.
         */
        private int index = 0;

        public txListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            vpViewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Every resume writes fra_id as 2.
        helper.setPreferenceInt("fra_id", 2);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }

}
