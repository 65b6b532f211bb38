/*
 * Builds the account tab: it reads the login flag, user id and token from preferences, then shows
 * either a login button or the user's name, avatar and quick-apply switch fetched from the server.
 * Each menu row opens its activity, but logged-out users are sent to LoginActivity instead.
 * Changing the avatar runs a chain: a gallery or camera result gives a file path, dhUpToken
 * fetches an upload token, UploadManager uploads the file, and dhUserUpdateBase saves the new URL
 * and rebinds the header image. A receiver registered in initBoot reruns initData on the login
 * action, so the tab refreshes after a login elsewhere.
 */
package com.solnelin.internbird.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.home.SubScriptionActivity;
import com.solnelin.internbird.util.CameraUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.DialogQuick;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyFragment extends Fragment {
    private View mView;
    private ImageView ivHeader;
    private TextView tvName, tvAdvice, tvOther;
    private LinearLayout llJianLi, llJobState, llSub, llCollect;
    private Button btnLogin;
    /**
     * Cached login flag read by every gated click handler; only initData refreshes it.
     */
    private boolean is_login;
    private String auth_token;
    /**
     * resume_id stays at the Java default 0 until dhUserGetInfo succeeds, and dhUpdateRid builds
     * its URL from it.
     */
    private long uId, resume_id;
    private PreferenceHelper helper;
    /**
     * One dialog is shared by all four requests, so a finished request can hide it while another
     * is still running.
     */
    private ProgressHttpLocalDialog httpLocalDialog;
    private ToggleButton tbQuick;
    private MyReceiver myReceiver;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView, so the init steps run once per fragment instance.
        // initBoot must come first because initData uses helper, and initView must precede
        // initData because initData touches the widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_my, null);
            initBoot();
            initView();
            initData();
            initEvent();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in initBoot, which runs only when mView is first built.
        getActivity().unregisterReceiver(myReceiver);
    }

    private void initBoot() {
        helper = new PreferenceHelper(getActivity());
        httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
        myReceiver = new MyReceiver();
        // Only broadcasts carrying exactly this action string reach MyReceiver, so senders must
        // use the same text.
        IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void initView() {
        ivHeader = (ImageView) mView.findViewById(R.id.iv_mHeader);
        tvName = (TextView) mView.findViewById(R.id.tv_mName);
        btnLogin = (Button) mView.findViewById(R.id.btn_mLogin);
        llJianLi = (LinearLayout) mView.findViewById(R.id.ll_mJianLi);
        llJobState = (LinearLayout) mView.findViewById(R.id.ll_mJobState);
        llSub = (LinearLayout) mView.findViewById(R.id.ll_mSub);
        llCollect = (LinearLayout) mView.findViewById(R.id.ll_mCollect);
        tvAdvice = (TextView) mView.findViewById(R.id.tv_mAdvice);
        tvOther = (TextView) mView.findViewById(R.id.tv_mOther);
        tbQuick = (ToggleButton) mView.findViewById(R.id.tb_mQuick);
    }

    private void initData() {
        // If the preferences are missing, the fallbacks are: logged out, uid 0 and an empty token.
        is_login = helper.getPreferenceBoolean("is_login", false);
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        // When logged out, the name is hidden, the default avatar and login button are shown and
        // the switch is cleared. When logged in, the rest of the profile arrives asynchronously
        // from dhUserGetInfo.
        if (!is_login) {
            tvName.setVisibility(View.GONE);
            ivHeader.setImageDrawable(getResources().getDrawable(R.drawable.my_iv_account));
            btnLogin.setVisibility(View.VISIBLE);
            tbQuick.setChecked(false);
        } else {
            tvName.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            dhUserGetInfo();
        }
    }

    private void initEvent() {
        llJianLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same gate appears in most rows: a toast and LoginActivity when logged out,
                // otherwise the row's own screen. The advice row and the login button skip the
                // gate.
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), VitaeActivity.class);
                    startActivity(intent);
                }
            }
        });
        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback names do not match what they do here: setDeliverCB opens the
                // gallery with request code 10, and setDeleteCB opens the camera with request code
                // 11. onActivityResult tells the two apart by these codes.
                DialogCollect collect = new DialogCollect(getActivity(), "camera");
                collect.show();
                collect.setCollectCB(new DialogCollect.CollectCallback() {
                    @Override
                    public void setDeliverCB() {
                        // 从相册里面去选择图片
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        startActivityForResult(intent, 10);
                    }

                    @Override
                    public void setDeleteCB() {
                        // 指定开启系统相机的Action
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 根据文件地址创建文件
                        File file = new File(Environment.getExternalStorageDirectory(), "camera.png");
                        Uri uri = Uri.fromFile(file);
                        // 指定图片的输出地址为sdcard卡
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // 指定照片的质量，最高为1
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(intent, 11);
                    }
                });
            }
        });
        llJobState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }
            }
        });
        llSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubScriptionActivity.class);
                    startActivity(intent);
                }
            }
        });
        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CollectActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdviceActivity.class);
                startActivity(intent);
            }
        });
        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        // By the time onClick runs, the click has already flipped the toggle. Unchecked means the
        // user turned it off, so the server is sent 0 at once. Checked means the user is turning
        // it on: the switch is reset and only turns checked when the server accepts. Example: off,
        // tap, checked, reset to false, confirm in DialogQuick, dhUpdateRid(1), status 10000,
        // checked.
        tbQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    // A logged-out click must not leave the switch on.
                    tbQuick.setChecked(false);
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!tbQuick.isChecked()) {
                        dhUpdateRid(0);
                    } else {
                        tbQuick.setChecked(false);
                        final DialogQuick quickDialog = new DialogQuick(getActivity());
                        quickDialog.show();
                        quickDialog.setDialog(new DialogQuick.DialogCallback() {
                            @Override
                            public void setConfirmCB() {
                                dhUpdateRid(1);
                                quickDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch also requires RESULT_OK, so a cancelled pick or capture does nothing.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = CameraUtil.uri2filePath(uri, getActivity());
            dhUpToken(path);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The path is rebuilt from the same fixed file that was passed as EXTRA_OUTPUT, not
            // read from data.
            File file = new File(Environment.getExternalStorageDirectory(), "camera.png");
            Uri uri = Uri.fromFile(file);
            String file_path = uri.getPath();
            dhUpToken(file_path);
        }
    }

    /**
     * 用户获取基本信息
     */
    private void dhUserGetInfo() {
        // The signature covers the timestamp, the request path and the lowercase method, so all
        // three must match what the request sends. The same five headers are repeated in each
        // request below.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/user/getInfo", "get");
        final RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/user/getInfo");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        httpLocalDialog.visible();
        // Every callback hides the loading dialog, so it closes however the request ends.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                httpLocalDialog.gone();
                Log.e("user_get_info:onError", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }

            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("user_get_info:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 updates the view. Any other status, or a missing field
                    // that raises JSONException, leaves the previous name, avatar and switch as
                    // they were.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb2 = jb.getJSONObject("data").getJSONObject("user");
                        String nick_name = jb2.getString("nick_name");
                        String avatar = jb2.getString("avatar");
                        tvName.setText(nick_name);
                        // The image is drawn circular, and the default account drawable is shown
                        // while loading and if loading fails.
                        ImageOptions option = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.my_iv_account).setFailureDrawableId(R.drawable.my_iv_account).setCircular(true)
                                .build();
                        x.image().bind(ivHeader, avatar, option);
                        int is_public = jb2.getInt("is_public");
                        jb2.getInt("hasResume");
                        // Stored so that dhUpdateRid can append it to the update URL.
                        resume_id = jb2.getLong("resume_id");
                        // A value of 1 checks the quick-apply switch; any other value unchecks it.
                        if (is_public == 1) {
                            tbQuick.setChecked(true);
                        } else {
                            tbQuick.setChecked(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用于更新简历是否快速投递
     */
    private void dhUpdateRid(final int is_public) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed path includes resume_id; for example, id 42 signs
        // "/v1/private/resume/update/42", matching the URL below.
        String md5 = MD5Util.MD5(timestamp, "/v1/private/resume/update/" + resume_id, "post");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("is_public", is_public);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/private/resume/update/" + resume_id);
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        // The JSON goes as a single form field named option, for example option={"is_public":1}.
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                httpLocalDialog.gone();
                Log.e("update_rid:error", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }

            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // The switch changes only once the server reports 10000. On failure it stays
                    // as the click handler left it, which is unchecked in both cases.
                    if (jb.getInt("status") == 10000) {
                        if (is_public == 1) {
                            tbQuick.setChecked(true);
                        } else {
                            tbQuick.setChecked(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First step of the avatar upload: fetch an upload token, upload file_path with it, then pass
     * the stored key on to dhUserUpdateBase.
     */
    private void dhUpToken(final String file_path) {
        // final because the success callback reuses this timestamp to build the storage key.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/upload/upToken", "get");
        final RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/upload/upToken");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("mediaType", "image");
        httpLocalDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("error:token", String.valueOf(throwable.getMessage()));
                httpLocalDialog.gone();
            }

            // Left empty so the dialog stays up through the upload that follows a successful token
            // reply; the upload handler or the failure branches hide it instead.
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // the response carries the upload token, so it is not logged
                Log.e("success:token", "response received");
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb2 = jb.getJSONObject("data");
                        final String token = jb2.getString("uptoken");
                        // The key joins the MD5 of the user id, a slash, the MD5 of the request
                        // timestamp and ".png". This gives each user one prefix and gives uploads
                        // made at different timestamps different names.
                        final String key = MD5Util.MD5Str(uId + "") + "/" + MD5Util.MD5Str(timestamp) + ".png";
                        UploadManager uploadManager = HttpHelp.getUploadManager(getActivity());
                        uploadManager.put(file_path, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                httpLocalDialog.gone();
                                // Only HTTP 200 continues to dhUserUpdateBase; any other status
                                // ends the chain with the dialog already hidden.
                                if (info.statusCode == 200) {
                                    try {
                                        String str = response.getString("key");
                                        // The avatar URL is server_url, a slash, and the key
                                        // echoed in the upload response.
                                        String str_key = getString(R.string.server_url) + "/" + str;
                                        dhUserUpdateBase(str_key);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, null);
                    } else {
                        // A status other than 10000 means no upload starts, so the dialog must be
                        // hidden here.
                        httpLocalDialog.gone();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure likewise starts no upload, so the dialog is hidden here too.
                    httpLocalDialog.gone();
                }
            }
        });
    }

    /**
     * 更新用户头像
     *
     * @param avatar
     */
    private void dhUserUpdateBase(final String avatar) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/user/updateBase", "post");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/user/updateBase");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("update_base:error", String.valueOf(throwable.getMessage()));
                httpLocalDialog.gone();
            }

            // Nothing to do here, since the other three callbacks each hide the dialog.
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("update_base:success", result);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    // On success, the header is rebound to the URL that was sent, not one read
                    // from the reply.
                    if (jb.getInt("status") == 10000) {
                        ImageOptions option = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.my_iv_account).setFailureDrawableId(R.drawable.my_iv_account).setCircular(true)
                                .build();
                        x.image().bind(ivHeader, avatar, option);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Calls initData on each login broadcast, rereading the preferences and, when logged in,
     * refetching the profile.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
