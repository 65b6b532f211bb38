/*
 * Shows one of two bundled HTML documents in a WebView, chosen by the boolean "is_hide" intent
 * extra, and offers a back button that closes the screen.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * Registration Agreement/Privacy Policy
 */
public class LocalActivity extends BaseActivity{
	/**
	 * Back
	 */
	private LinearLayout llBack;
	/**
	 * Title
	 */
	private TextView tvTitle;
	/**
	 * WebView
	 */
	private WebView wvLocal;
	/**
	 * Determine which WebView to Display
	 */
	private boolean is_hide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_local);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		wvLocal = findView(R.id.wv_local);
	}

	@Override
	public void initData() {
		// If the extra is missing it defaults to false, which shows the user agreement.
		is_hide = this.getIntent().getBooleanExtra("is_hide",false);
		if(is_hide){
			tvTitle.setText("隐私政策");
			wvLocal.loadUrl("file:///android_asset/privacyPolicy.html");
		}else{
			tvTitle.setText("用户协议");
			wvLocal.loadUrl("file:///android_asset/userProtocol.html");
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back is routed through the activity manager rather than calling finish directly.
				MyActivityManager.getInstance().popOneActivity(LocalActivity.this);
			}
		});
	}

}
