/*
 * Edits the self-description of the resume whose id is stored in preferences, then uploads it to
 * the server. initData fills the field from the intent unless the caller marks the screen as a new
 * entry. The done button passes the trimmed text to dhUpdateRid. That method sends a signed POST;
 * when the reply status is 10000 it hands the text back to the caller under result code 38 and
 * closes the screen. A separate link folds and unfolds a notice panel.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelfDescActivity extends BaseActivity {
	
	/**
	 * Session values copied from preferences in initData; uid and rid fall back to 0 and the token
	 * to an empty string when nothing is stored.
	 */
	private long uId;
	private String auth_token;
	private long rid;
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnOver;
	private EditText etSelfDesc;
	private boolean is_self_add;
	private LinearLayout llNotice;
	private LinearLayout llShowNotice;
	private ImageView ivShowNotice;
	/**
	 * Starts false, so the first tap on the notice link shows the panel with the up arrow, and
	 * each later tap flips it back and forth.
	 */
	private boolean is_show;
	
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_self_desc);
		MyActivityManager.getInstance().pushOneActivity(this);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnOver = findView(R.id.btn_btnButton);
		etSelfDesc = findView(R.id.et_self_desc);
		llNotice = findView(R.id.ll_seNotice);
		llShowNotice = findView(R.id.ll_seShowNotice);
		ivShowNotice = findView(R.id.iv_seShowNotice);
	}

	@Override
	public void initData() {
		tvTitle.setText("自我描述");
		btnOver.setText("完成");
		
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		rid = helper.getPreferenceLong("rid", 0);
		
		// When is_self_add is true the field stays empty; otherwise the intent_self extra is shown
		// so the existing text can be edited.
		is_self_add = getIntent().getBooleanExtra("is_self_add", false);
		if (!is_self_add) {
			String self_content = getIntent().getStringExtra("intent_self");
			etSelfDesc.setText(self_content);
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(SelfDescActivity.this);
			}
		});
		btnOver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String self_desc = etSelfDesc.getText().toString().trim();
				// An empty field only shows a prompt and sends nothing; any other input is sent
				// trimmed.
				if (etSelfDesc.length() == 0) {
					ToastUtils.show(SelfDescActivity.this, "请输入自我描述");
				} else {
					dhUpdateRid(self_desc);
				}
			}
		});
		
		llShowNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (is_show) {
					llNotice.setVisibility(View.GONE);
					ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_down);
				} else {
					llNotice.setVisibility(View.VISIBLE);
					ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_up);
				}
				is_show = !is_show;
			}
		});
	}
	
	private void dhUpdateRid(String self_desc) {
		// The signed path must be the same path the request is sent to, so both are built from the
		// same rid; with rid 12 both end in /update/12.
		String timestamp = String.valueOf(System.currentTimeMillis());
		// request signature over timestamp, path and method
		String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/update/" + rid, "post");
		
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("self_desc", self_desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/update/" + rid);
		params.addHeader("app_timestamp", timestamp);
		params.addHeader("app_key", "YOUR_APP_KEY");
		params.addHeader("app_sign", md5);
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		// The form field option carries a JSON string, for example {"self_desc":"text"}, not
		// separate form fields.
		params.addBodyParameter("option", jParams.toString());
		
		// The dialog shown here is hidden again by every callback below, whichever way the request
		// ends.
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelled) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isCallbackError) {
				httpLocalDialog.gone();
				// String.valueOf turns a null exception message into the text null, so the log
				// call gets a string.
				Log.e("update_rid:error", String.valueOf(throwable.getMessage()));
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String response) {
				httpLocalDialog.gone();
				Log.e("update_rid:success", response);
				try {
					JSONObject jResponse = new JSONObject(response);
					// Only a status of 10000 returns the result and closes the screen; any other
					// status, or a reply that is not valid JSON, leaves the screen open.
					if (jResponse.getInt("status") == 10000) {
						Intent intent = new Intent();
						intent.putExtra("self_desc", etSelfDesc.getText().toString().trim());
						// The caller has to check for result code 38 and read the new text from
						// the self_desc extra.
						setResult(38, intent);
						MyActivityManager.getInstance().popOneActivity(SelfDescActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
