/*
 * Hosts four message fragments (AllFragment, WaitFragment, InformFragment, FailFragment) in a
 * ViewPager under a row of four labels. Tapping a label or swiping changes the page, and the
 * selected label is shown in green. onCreate runs initBoot, initView, initData and initEvent in
 * that order. The starting page comes from the job_status extra, and both back paths set result 4
 * when the activity was opened with is_scheme. A cursor image has its offsets and slide animations
 * computed, but it is kept hidden.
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

public class JobApplyActivity extends FragmentActivity {
    private TextView tvTitle,tvAll,tvWait,tvInform,tvFail;
    private LinearLayout llBack;
    private ImageView ivCursor;
    /**
     * Cursor bitmap width and its centring offset, set in InitImageView. They must be set before
     * MyOnPageChangeListener is created, because its fields copy them at construction.
     */
    private int bmpW;
    private int offset=0;
    /**
     * Page index reached by the last page change that built an animation; it decides where the
     * next slide starts.
     */
    private int currIndex = 0;
    private ViewPager vpViewPager;
    private List<Fragment> list_fragment;
    private MessagePaperAdapter messagePaperAdapter;
    private boolean is_scheme;
    private PreferenceHelper helper;
    private int job_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with MyActivityManager here; both back paths remove it with popOneActivity.
        MyActivityManager.getInstance().pushOneActivity(this);
        setContentView(R.layout.activity_job_apply);
        initBoot();
        initView();
        initData();
        initEvent();
    }

    private void initBoot(){
        list_fragment = new ArrayList<>();
        helper = new PreferenceHelper(JobApplyActivity.this);
    }

    private void initView(){
        llBack = (LinearLayout) findViewById(R.id.ll_cBack);
        tvTitle = (TextView) findViewById(R.id.tv_cTitle);
        tvAll = (TextView) findViewById(R.id.tv_mAll);
        // The All label starts green to match page 0, which is the default page.
        tvAll.setTextColor(ContextCompat.getColor(this, R.color.font_green));
        tvWait = (TextView) findViewById(R.id.tv_mWait);
        tvInform = (TextView) findViewById(R.id.tv_mInform);
        tvFail = (TextView) findViewById(R.id.tv_mFail);
        vpViewPager = (ViewPager) findViewById(R.id.vp_mViewPaper);
        // Fragment order matches label order, so indices 0 to 3 mean the same page in txListener,
        // setCurrentItem and onPageSelected.
        list_fragment.add(new AllFragment());
        list_fragment.add(new WaitFragment());
        list_fragment.add(new InformFragment());
        list_fragment.add(new FailFragment());
    }


    private void initData(){
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);
        tvTitle.setText("消息");
        job_status = getIntent().getIntExtra("job_status",0);
        // Runs before the page listener is created on the next lines, so the listener's offsets
        // use the computed cursor geometry.
        InitImageView();
        messagePaperAdapter = new MessagePaperAdapter(getSupportFragmentManager(), list_fragment);
        vpViewPager.setAdapter(messagePaperAdapter);
        vpViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // job_status 1 to 4 maps to pages 0 to 3; for example job_status 3 opens InformFragment,
        // and 0 or less opens page 0.
        if(job_status >=1){
            vpViewPager.setCurrentItem(job_status-1);
        }else{
            vpViewPager.setCurrentItem(0);
        }
        // With a limit of size minus one (3), every fragment stays alive while switching pages.
        vpViewPager.setOffscreenPageLimit(list_fragment.size()-1);

        // The share_message_job preference is reset to 0 each time this screen is created.
        helper.setPreferenceInt("share_message_job", 0);
    }

    private void initEvent(){
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_scheme){
                    setResult(4);
                }
                MyActivityManager.getInstance().popOneActivity(JobApplyActivity.this);
            }
        });
        tvAll.setOnClickListener(new txListener(0));
        tvWait.setOnClickListener(new txListener(1));
        tvInform.setOnClickListener(new txListener(2));
        tvFail.setOnClickListener(new txListener(3));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Result 4 is set only when opened with is_scheme; super still
        // handles the key afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(is_scheme){
                setResult(4);
            }
            MyActivityManager.getInstance().popOneActivity(JobApplyActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        ivCursor = (ImageView) findViewById(R.id.iv_mCursor);
        bmpW= BitmapFactory.decodeResource(getResources(), R.drawable.message_vp_line).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor inside one quarter of the screen. For a 1080 px screen and a 60 px
        // bitmap: (270 - 60) / 2 = 105.
        offset = (screenW / 4 - bmpW) / 2;// 计算偏移量

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
        ivCursor.setVisibility(View.GONE);
    }

    /**
     * 重置选项颜色
     */
    private void resetTextViewColor() {
        tvAll.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
        tvWait.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
        tvInform.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
        tvFail.setTextColor(ContextCompat.getColor(this, R.color.font_small_black));
    }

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

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the same point in neighbouring tabs. With offset 105 and bitmap width
         * 60: 2*105 + 60 = 270, one quarter of a 1080 px screen. two and three are that distance
         * times 2 and 3.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        int three = one * 3;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The slide starts from the position of the previously animated page (currIndex) and
            // ends at the selected tab; label colours are reset and the selected label is made
            // green in every case.
            Animation animation = null;
            switch (arg0) {
                case 0:
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    resetTextViewColor();
                    tvAll.setTextColor(ContextCompat.getColor(JobApplyActivity.this, R.color.font_green));

                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    resetTextViewColor();
                    tvWait.setTextColor(ContextCompat.getColor(JobApplyActivity.this,R.color.font_green));
                    break;
                case 2:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(three, two, 0, 0);
                    }
                    resetTextViewColor();
                    tvInform.setTextColor(ContextCompat.getColor(JobApplyActivity.this, R.color.font_green));
                    break;
                case 3:
                    animation = new TranslateAnimation(two, three, 0, 0);
                    resetTextViewColor();
                    tvFail.setTextColor(ContextCompat.getColor(JobApplyActivity.this, R.color.font_green));
                    break;
            }
            // currIndex is updated only when an animation was built for this change of page.
            if(animation != null){
                currIndex = arg0;
                animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
                animation.setDuration(300);// 动画持续时间，0.3秒
                ivCursor.startAnimation(animation);// 是用ImageView来显示动画的
                ivCursor.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The fra_id preference is set to 2 on every resume.
        helper.setPreferenceInt("fra_id", 2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
