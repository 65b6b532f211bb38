package com.solnelin.internbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Forgot Password
 */
public class ForgetPWDActivity extends BaseActivity{
	/**
	 * Back
	 */
	private LinearLayout llBack;
	/**
	 * Title
	 */
	private TextView tvTitle;
	/**
	 * Account Number
	 */
	private EditText etAccount;
	/**
	 * Verification Code
	 */
	private EditText etCode;
	/**
	 * Button of Obtaining Verification Code
	 */
	private Button btnSendCode;
	/**
	 * Button of Next Step
	 */
	private Button btnNext;
	/**
	 * 60-second Countdown(Mobile)
	 */
	private int phone_recLen = 60;
	/**
	 * email countdown
	 */
	private int email_recLen = 180;
	/**
	 * Determine if Verification Code Button Can be clicked
	 */
	private boolean is_click = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the init hooks it runs can find the views.
		setContentView(R.layout.activity_forget_pwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		etAccount = findView(R.id.et_fpAccount);
		etCode = findView(R.id.et_fpCode);
		btnSendCode = findView(R.id.btn_fpCode);
		btnNext = findView(R.id.btn_fpNext);
	}

	@Override
	public void initData() {
		tvTitle.setText("找回密码");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Back
				MyActivityManager.getInstance().popOneActivity(ForgetPWDActivity.this);
			}
		});
		btnSendCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// is_click is cleared when a code is asked for (and set again if sending fails)
				// and once the count reaches zero, so taps until then do nothing.
				if(is_click){
					String account = etAccount.getText().toString().trim();
					if(TextUtils.isEmpty(account)){
						ToastUtils.show(ForgetPWDActivity.this, "请输入手机号或邮箱");
					}else {
						//The Formatting of email address and mobile phone number is correct or not
						if(VerifyUtil.isMobile(account)|| VerifyUtil.isEmail(account)){
							is_click = false;
							//Send Verification Code for Forgetting the Password
							if(VerifyUtil.isMobile(account)){
								//Mobile
								dhFindPwdCode(account, "phone");
							}else{
								//email
								dhFindPwdCode(account, "email");
							}
						}else{
							ToastUtils.show(ForgetPWDActivity.this, "请输入正确的手机号或邮箱");
						}
					}		
				}
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				String account = etAccount.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if(TextUtils.isEmpty(account)){
					ToastUtils.show(ForgetPWDActivity.this, "请输入手机号或邮箱");
				}else{
					//The Formatting of email address and mobile phone number is correct or not
					if(VerifyUtil.isMobile(account)|| VerifyUtil.isEmail(account)){
						//Verification Code
						if(TextUtils.isEmpty(code)){
							ToastUtils.show(ForgetPWDActivity.this, "请输入验证码");
						}else{
							//Validate the password recovery verification code
							dhValidateFindPWDCode(account, code);
						}
					}else{
						ToastUtils.show(ForgetPWDActivity.this, "请输入正确的手机号或邮箱");
					}
				}		
			}
		});
		
	}
	/**
	 * Sending a Verification Code
	 * @param account Cell-Phone Number or email Address
	 * @param type Account Type ("phone" or "email")
	 */
	private void dhFindPwdCode(final String account,final String type){
		JSONObject jb = new JSONObject();
		try {
			jb.put("account_name", account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The account travels as a JSON string in the single "option" body parameter.
		RequestParams params = HttpHelp.getRequestParams(
				ForgetPWDActivity.this, "/v1/sendFindPwdCode", "post");
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String response) {
				Log.e("success:find_pwd_code", response);
				try {
					JSONObject jb = new JSONObject(response);
					// Only status 10000 counts as sent; any other status shows the server's "desc"
					// text.
					if(jb.getInt("status")==10000){
						//Send Success
						if(type.equals("phone")){
							ToastUtils.show(ForgetPWDActivity.this, "验证码下发成功");
							// What 1 drives the phone countdown and what 2 the email one; the
							// first tick comes one second after success.
							Message message = handler.obtainMessage(1);
		                    handler.sendMessageDelayed(message, 1000);
						}
						else {
							ToastUtils.show(ForgetPWDActivity.this, "验证码下发成功");
							Message message = handler.obtainMessage(2);
		                    handler.sendMessageDelayed(message, 1000);
						}		
					}else{
						//Send Failure
						is_click = true;
						ToastUtils.show(ForgetPWDActivity.this, jb.getString("desc"));
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			// Network errors and cancels show nothing; an error lets the code be asked for again.
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				is_click = true;
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
		});
	}
	//Handler(Control the Countdown of Verification Code)
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//Mobile
			case 1:	
				// Worked example: 60 becomes 59 on the first tick, so the label shows 59s down to
				// 1s, and after 60 seconds it returns to the original text.
				phone_recLen--;
				btnSendCode.setText(phone_recLen+"s重新发送");
                if(phone_recLen>0){
                	Message message = handler.obtainMessage(1);
                	handler.sendMessageDelayed(message, 1000);
                	// Set on every tick while the count is above zero.
                	is_click = false;
                }else{              	
                	btnSendCode.setText("获取验证码");
                	is_click = true;
                	//Reset so the next countdown starts over
                	phone_recLen = 60;
                }
				break;
			//email
			case 2:
				// Same flow as the phone case, but starting at 180, which gives three minutes.
				email_recLen--;
				btnSendCode.setText(email_recLen+"s重新发送");
                if(email_recLen>0){
                	Message message = handler.obtainMessage(2);
                	handler.sendMessageDelayed(message, 1000);
                	is_click = false;
                }else{              	
                	btnSendCode.setText("获取验证码");
                	is_click = true;
                	//Reset so the next countdown starts over
                	email_recLen = 180;
                }
				break;
			}
			// Each tick schedules the next one, so only one message per countdown is pending at a
			// time.
			super.handleMessage(msg);
		};
	};
	//Validate the password recovery verification code
		private void dhValidateFindPWDCode(final String account,final String code){
			JSONObject jb = new JSONObject();
			try {
				jb.put("account_name", account);
				jb.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The server checks the account and code pair here; nothing is reset yet.
			RequestParams params = HttpHelp.getRequestParams(
					ForgetPWDActivity.this, "/v1/validateFindPwdCode", "post");
			params.addBodyParameter("option", jb.toString());		
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String response) {
					Log.e("success:validate_find_pwd_code", response);
					try {
						JSONObject jb = new JSONObject(response);
						if(jb.getInt("status")==10000){
							//Successful Authentication
							Intent intent = new Intent(ForgetPWDActivity.this,ResetPWDActivity.class);
							// These extra keys are the names the next screen receives the account
							// and code under.
							intent.putExtra("intent_account", account);
							intent.putExtra("intent_code", code);
							startActivity(intent);
							// This screen is popped so that going back from the reset screen skips
							// it.
							MyActivityManager.getInstance().popOneActivity(ForgetPWDActivity.this);
						}else{
							//Authentication Failure
							ToastUtils.show(ForgetPWDActivity.this, jb.getString("desc"));
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onError(Throwable arg0, boolean arg1) {
				}
				@Override
				public void onCancelled(Callback.CancelledException arg0) {
				}
			});
		}
}
