/*
 * Shows a splash screen with a cached image and a three-second skip countdown, then opens
 * MainActivity. initData binds the image and posts the first what-1 message, and the handler
 * re-posts it each second until recLen reaches zero. The countdown ending, a tap on the skip
 * label, or result code 4 from the ad page each start MainActivity and pass this activity to
 * MyActivityManager.popOneActivity. Both tap handlers remove pending what-1 messages so the
 * countdown cannot open MainActivity a second time.
 */
package com.solnelin.internbird.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.util.FileUtils;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.PowerImageView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 开屏介绍页
 */
public class OpenScreenActivity extends BaseActivity {
    private PowerImageView pivImg;//图片
    private TextView tvIgnore;//跳过

    private PreferenceHelper helper;
    /**
     * Seconds left on the countdown. It starts at 3 to match the label initData sets, and each
     * what-1 message lowers it by one.
     */
    private int recLen = 3;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //倒计时
                    // Trace: messages arrive at 1 s, 2 s and 3 s and set recLen to 2, 1 and 0. The
                    // third one takes the else branch.
                    recLen--;
                    tvIgnore.setText("跳过" + "\n" + recLen + "s");

                    if (recLen > 0) {
                        // Re-posting from inside the handler keeps a single pending what-1
                        // message, which is the one removeMessages(1) cancels.
                        Message uIMsg = handler.obtainMessage(1);
                        handler.sendMessageDelayed(uIMsg, 1000);
                    } else {
                        tvIgnore.setText("跳过" + "\n" + "0s");
                        Intent intent = new Intent(OpenScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                        MyActivityManager.getInstance().popOneActivity(OpenScreenActivity.this);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_open_screen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
    }

    @Override
    public void initView() {
        pivImg = findView(R.id.piv_img);
        tvIgnore = findView(R.id.tv_ignore);
    }

    @Override
    public void initData() {
        //开屏
        List<String> list_cache = FileUtils.getFileName(Constant.OPEN_SCREEN);
        // An empty list leaves pivImg showing whatever the layout gives it. Otherwise the first
        // returned name is appended to the Constant.OPEN_SCREEN path, loaded through xUtils and
        // stretched with FIT_XY to fill the view.
        if (list_cache.size() != 0) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(pivImg, Constant.OPEN_SCREEN + list_cache.get(0), imageOptions);
        }

        tvIgnore.setText("跳过" + "\n" + 3 + "s");

        // The first tick is delayed a full second, so the 3s label stays up for that second.
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public void initEvent() {
        //跳过
        tvIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the pending tick so the handler does not start MainActivity again after
                // this click already has.
                handler.removeMessages(1);
                Intent intent = new Intent(OpenScreenActivity.this, MainActivity.class);
                startActivity(intent);
                MyActivityManager.getInstance().popOneActivity(OpenScreenActivity.this);
            }
        });
        //图片
        pivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does something only when the redirect_url preference is non-empty. That
                // URL is then sent to AdActivity with is_scheme set.
                if (!helper.getPreferenceString("redirect_url", "").equals("")) {
                    Intent intent = new Intent(OpenScreenActivity.this, AdActivity.class);
                    intent.putExtra("url", helper.getPreferenceString("redirect_url", ""));
                    intent.putExtra("is_scheme", true);
                    startActivityForResult(intent, 0);

                    // Stopping the countdown keeps it from opening MainActivity over the ad page.
                    // This screen then waits for the ad page's result.
                    handler.removeMessages(1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 4 moves on to MainActivity. Any other result leaves this screen up with
        // its countdown already stopped.
        if (resultCode == 4) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            MyActivityManager.getInstance().popOneActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the splash can be left only through the countdown, the skip
        // label or the ad page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
