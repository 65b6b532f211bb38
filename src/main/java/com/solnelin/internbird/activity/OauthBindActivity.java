/*
 * Completes a third-party login by either skipping or linking an existing account, then posting
 * that choice to the server. The launching intent supplies the login type, token, avatar and
 * nickname. The first panel shows the profile and offers to skip or bind; choosing bind swaps in a
 * second panel with account and password fields. Both paths set the bind field and then call
 * dhOauthBind, which reads bind to decide what goes into the JSON body. On status 10000 it stores
 * the uid and auth token, binds a push alias, broadcasts a login action, sets result code 4 and
 * finishes all activities.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Third-Party Login Binding
 */
public class OauthBindActivity extends BaseActivity {
	/**
	 * First layout
	 */
	private LinearLayout llFirst;
	/**
	 * Avatar
	 */
	private ImageView ivHeader;
	/**
	 * Nick Name
	 */
	private TextView tvName;
	/**
	 * Bind Button
	 */
	private Button btnRelation;
	/**
	 * Jump
	 */
	private TextView tvJump;
	/**
	 * Second layout
	 */
	private LinearLayout llSecond;
	/**
	 * Account Number
	 */
	private EditText etAccount;
	/**
	 * Pwd
	 */
	private EditText etPwd;
	/**
	 * Commit
	 */
	private Button btnCommit;
	/**
	 * Back
	 */
	private TextView tvBack;
	/**
	 * Third Party Login Type
	 */
	private String login_type;
	/**
	 * token
	 */
	private String token;
	/**
	 * The value sent when the third-party login is not bound.
	 */
	private String avatar;
	private String nick_name;
	/**
	 * Single Data Store
	 */
	private PreferenceHelper helper;
	/**
	 * 0 - Skip bindings
	 * 1 - Binding an Account
	 */
	private int  bind = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_oauth_bind);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
	}

	@Override
	public void initView() {
		llFirst = findView(R.id.ll_bind_first);
		ivHeader = findView(R.id.iv_head);
		tvName = findView(R.id.tv_name);
		btnRelation = findView(R.id.btn_bind);
		tvJump = findView(R.id.tv_jump);
		llSecond = findView(R.id.ll_bind_second);
	    etAccount = findView(R.id.et_account);
        etPwd = findView(R.id.et_pwd);
        btnCommit = findView(R.id.btn_commit);
        tvBack = findView(R.id.tv_back);
	}

	@Override
	public void initData() {
		// login_type is pasted into the request path, so a type "x" yields "/v1/oauth/x/bind".
		login_type = this.getIntent().getStringExtra("login_type");
		token = this.getIntent().getStringExtra("token");
		avatar = this.getIntent().getStringExtra("avatar");
		nick_name = this.getIntent().getStringExtra("nick_name");
		tvName.setText(nick_name);
		// The loading and failure images are the same default avatar, and the picture is cropped
		// to a circle.
		ImageOptions option = new ImageOptions.Builder()
		.setLoadingDrawableId(R.drawable.my_iv_account)
		.setFailureDrawableId(R.drawable.my_iv_account)
		.setCircular(true)
		.build();
		// xUtils loads the avatar URL asynchronously into the view.
		x.image().bind(ivHeader, avatar, option);
	}

	@Override
	public void initEvent() {
		//Jump
		tvJump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bind = 0;
				dhOauthBind();
			}
		});
		//Bind an Account
		btnRelation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only swaps panels; nothing is sent until Commit passes validation.
				llFirst.setVisibility(View.GONE);
				llSecond.setVisibility(View.VISIBLE);
			}
		});
		//Back
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returning to the first panel keeps whatever was typed, since the fields are not
				// cleared.
				llFirst.setVisibility(View.VISIBLE);
				llSecond.setVisibility(View.GONE);
			}
		});
		//Commit
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				String pwd = etPwd.getText().toString().trim();
				//Account Numbers Cannot be Empty and Must be of the Correct Format
				if(TextUtils.isEmpty(account)){
					ToastUtils.show(OauthBindActivity.this, "请输入用户名");
				}else if(VerifyUtil.isEmail(account)|| VerifyUtil.isMobile(account)){
					//Password Cannot be Empty and Must be Valid
					if(TextUtils.isEmpty(pwd)){
						ToastUtils.show(OauthBindActivity.this, "请输入密码");
					}else if(VerifyUtil.isPWD(pwd)){
						bind = 1;
						dhOauthBind();
					}else{
						// This toast comes from the local isPWD check, before any server call.
						ToastUtils.show(OauthBindActivity.this, "密码错误");
					}
				}else{
					ToastUtils.show(OauthBindActivity.this, "请输入正确的用户名");
				}
			}
		});
	}
	/**
	 * Third-Party Account-Bound
	 */
	private void dhOauthBind(){
		JSONObject jb = new JSONObject();
		try {
			jb.put("token", token);
			// With bind 0 only the token and bind go out; with 1 the credentials are read again
			// from the fields at send time.
			jb.put("bind", bind);
			if(bind==1){
				jb.put("account_name", etAccount.getText().toString().trim());
				jb.put("password", etPwd.getText().toString().trim());
			}
		} catch (JSONException e) {
			// A JSON error is only printed, and the request still goes out with whatever fields
			// were added.
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(OauthBindActivity.this,
				"/v1/oauth/"+login_type+"/bind", "post");
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			// onError and onCancelled are empty, so a network failure shows the user nothing.
			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onFinished() {
			}
			//Login Success
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jb = new JSONObject(s);
					int status = jb.getInt("status");
					//Log only the status; the response carries the auth token
					Log.e("s:bind", "status:" + status);
					if(status==10000){
						//Login Success
						JSONObject jb_data = jb.getJSONObject("data");
						final long uid = jb_data.getLong("uid");
						String auth_token = jb_data.getString("auth_token");
						// The push alias is the uid as a string, which lets pushes target this
						// user.
						PushManager.getInstance().bindAlias(getApplicationContext(), uid+"");
						//Stored in the Preferences
						helper.setPreferenceLong("uid", uid);
						helper.setPreferenceString("auth_token", auth_token);
						helper.setPreferenceBoolean("is_login", true);
						//Broadcast
						Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
						sendBroadcast(intent);
						// Result code 4 goes to whichever activity started this one for a result.
						setResult(4);
						// Closes every activity tracked by the manager, including this one.
						MyActivityManager.getInstance().finishAllActivity();
					}else if(status==10008){
						//Already Bound, Do Not Repeat the Binding
						ToastUtils.show(OauthBindActivity.this, "已经绑定，请勿重复绑定");
					}else if(status==10009){
						//This Account Has Bound Other Third-Party Accounts.
						ToastUtils.show(OauthBindActivity.this, "此账号已经绑定其他第三方账户");
					}
				} catch (JSONException e) {
					// A malformed response is only printed, and the screen stays as it is.
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
