/*
 * Hosts the message center: AllFragment, WaitFragment, InformFragment and FailFragment sit in a
 * ViewPager under four tab labels. Tapping a label moves the pager, and each page change recolors
 * the labels so that only the selected one is green. A cursor image is placed from the screen
 * width and its bitmap width. The page-change listener works out per-tab translation distances
 * from those values, so InitImageView must run before that listener is built. The activity
 * registers with MyActivityManager on create and reports resume and pause to Umeng analytics.
 */
package com.solnelin.internbird.my;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.MessagePaperAdapter;
import com.solnelin.internbird.message.AllFragment;
import com.solnelin.internbird.message.FailFragment;
import com.solnelin.internbird.message.InformFragment;
import com.solnelin.internbird.message.WaitFragment;
import com.solnelin.internbird.util.MyActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends FragmentActivity {

    private TextView tvTitle,tvAll,tvWait,tvInform,tvFail;
    private LinearLayout llBack;
    private ViewPager vpViewPager;
    private ImageView ivCursor;

    private List<Fragment> list_fragment;
    private MessagePaperAdapter messagePaperAdapter;
    /**
     * offset is the cursor's left margin inside one tab, bmpW the cursor bitmap width, and
     * currIndex the last page a cursor transition was built for.
     */
    private int offset=0,currIndex=0,bmpW;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Paired with popOneActivity in the back handler.
        MyActivityManager.getInstance().pushOneActivity(this);
        initBoot();
        initView();
        initData();
        initEvent();
    }

    private void initBoot() {
        list_fragment = new ArrayList<>();
    }

    private void initView() {
        llBack =(LinearLayout) findViewById( R.id.ll_cBack );
        tvTitle = (TextView)findViewById( R.id.tv_cTitle );
        tvAll = (TextView)findViewById( R.id.tv_mAll );
        // Page 0 is shown first, so its label is colored here directly.
        tvAll.setTextColor(getResources().getColor(R.color.font_green));
        tvWait =  (TextView)findViewById( R.id.tv_mWait );
        tvInform = (TextView)findViewById( R.id.tv_mInform );
        tvFail = (TextView)findViewById( R.id.tv_mFail );
        vpViewPager=(ViewPager)this.findViewById(R.id.vp_mViewPaper);
        list_fragment.add(new AllFragment());
        list_fragment.add(new WaitFragment());
        list_fragment.add(new InformFragment());
        list_fragment.add(new FailFragment());
        // Must run before MyOnPageChangeListener is created, because that listener reads offset
        // and bmpW in its field initializers.
        InitImageView();
        messagePaperAdapter=new MessagePaperAdapter(getSupportFragmentManager(),list_fragment);
        vpViewPager.setAdapter(messagePaperAdapter);
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        vpViewPager.setCurrentItem(0);
        // A limit of size - 1, which is 3, keeps all four fragments alive while paging.
        vpViewPager.setOffscreenPageLimit(list_fragment.size()-1);
    }

    private void initData() {
        tvTitle.setText("消息");
    }

    private void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(MessageActivity.this);
            }
        });
        tvAll.setOnClickListener(new txListener(0));
        tvWait.setOnClickListener(new txListener(1));
        tvInform.setOnClickListener(new txListener(2));
        tvFail.setOnClickListener(new txListener(3));
    }

    //根据ViewPager改变点击的按钮
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Fixed when the listener is built; one is about a quarter of the screen width. For a
         * 1080-pixel screen and a 100-pixel bitmap, offset is 85, so one is 270, two is 540 and
         * three is 810.
         */
        int one = offset * 2 + bmpW;//移动一页的偏移量
        int two = one * 2;//移动两页的偏移量
        int three = one * 3;
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Each case resets all labels, greens the selected one and translates from the
            // previous tab's position to the new one.
            Animation animation = null;
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    resetTextViewColor();
                    tvAll.setTextColor(getResources().getColor(R.color.font_green));
                    break;
                case 1:
                    // Pages 1 and 2 get a transition only when coming from a neighbouring page; a
                    // jump such as 3 to 1 leaves animation null.
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    resetTextViewColor();
                    tvWait.setTextColor(getResources().getColor(R.color.font_green));
                    break;
                case 2:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(three, two, 0, 0);
                    }
                    resetTextViewColor();
                    tvInform.setTextColor(getResources().getColor(R.color.font_green));
                    break;
                case 3:
                    animation = new TranslateAnimation(two, three, 0, 0);
                    resetTextViewColor();
                    tvFail.setTextColor(getResources().getColor(R.color.font_green));
                    break;
                default:
                    break;
            }
            // currIndex moves and the animation gets its 300 ms duration only when a transition
            // was built, so after a non-adjacent jump currIndex keeps its earlier value.
            if(animation != null){
                currIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(300);
            }
        }
    }

    /**
     * Maps a tab label to its page; the label recoloring happens in onPageSelected once the pager
     * changes page.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;
        public txListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            vpViewPager.setCurrentItem(index);
        }
    }

    // 初始化图片游标
    private void InitImageView() {
        ivCursor = (ImageView)findViewById(R.id.iv_mCursor);
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.message_vp_line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centers the cursor in a quarter-width tab. For a 1080-pixel screen and a 100-pixel
        // bitmap this is (270 - 100) / 2 = 85; a bitmap wider than a quarter of the screen gives a
        // negative offset.
        offset = (screenW / 4 - bmpW) / 2;//计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);
        ivCursor.setVisibility(View.INVISIBLE);
    }

    /**
     * All four labels go back to the unselected color before one is highlighted.
     */
    private void resetTextViewColor() {
        tvAll.setTextColor(getResources().getColor(R.color.font_small_black));
        tvWait.setTextColor(getResources().getColor(R.color.font_small_black));
        tvInform.setTextColor(getResources().getColor(R.color.font_small_black));
        tvFail.setTextColor(getResources().getColor(R.color.font_small_black));
    }

    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session for this activity is
        // opened and closed.
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
