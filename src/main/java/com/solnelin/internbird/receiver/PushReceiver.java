/*
 * Turns push broadcasts into app notifications and stored message state. Only the int extra
 * "action" equal to 10001 is handled: its "payload" bytes are parsed as a JSON object. If the
 * object has "uri", SchemeUtil.getScheme maps the URI path to a code. That code picks the activity
 * to open and an int stored under "fra_id". A notification whose tap opens that activity is then
 * posted. If the object has "code", a broadcast is sent and a per-category unread counter, last
 * text and time are saved through PreferenceHelper. A JSONException stops all later steps for that
 * payload.
 */
package com.solnelin.internbird.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.activity.RegisterActivity;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.home.DetailWebActivity;
import com.solnelin.internbird.home.SearchActivity;
import com.solnelin.internbird.home.SubScriptionActivity;
import com.solnelin.internbird.message.DeliverOutActivity;
import com.solnelin.internbird.message.FastDemandActivity;
import com.solnelin.internbird.message.JobApplyActivity;
import com.solnelin.internbird.message.SystemNotiActivity;
import com.solnelin.internbird.message.VisitRecordActivity;
import com.solnelin.internbird.my.AdviceActivity;
import com.solnelin.internbird.my.CollectActivity;
import com.solnelin.internbird.my.VitaeActivity;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.SchemeUtil;
import com.solnelin.internbird.util.VerifyUtil;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch below writes through this helper, so the preferences stay changed even if a
        // later step throws.
        PreferenceHelper helper = new PreferenceHelper(context);
        Bundle bundle = intent.getExtras();
        // Bundle.getInt gives 0 when "action" is absent, so such broadcasts fall to the default
        // branch and do nothing.
        switch (bundle.getInt("action")) {
            case 10001: {
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decodes with the platform default charset, so the sender's bytes must be in
                    // that charset for the text and JSON to come out intact.
                    String data = new String(payload);
                    Log.e("data", data);
                    JSONObject jb;
                    try {
                        jb = new JSONObject(data);
                        // The "uri" and "code" blocks are independent: one payload can both post a
                        // notification and update the counters, in that order.
                        if (jb.has("uri")) {
                            String uriString = jb.getString("uri");
                            Uri uri = Uri.parse(uriString);
                            Intent intent_push = new Intent();
                            // NEW_TASK is needed because the activity is started from a receiver's
                            // context, not from an activity.
                            intent_push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Each case stores 1, 2 or 3 under "fra_id" before choosing the target
                            // class. Codes 13 and 14 leave the stored value unchanged.
                            switch (SchemeUtil.getScheme(uri.getPath())) {
                                //未匹配的路径
                                case 0:
                                    helper.setPreferenceInt("fra_id", 1);
                                    intent_push.setClass(context, MainActivity.class);
                                    break;

                                //首页
                                case 1:
                                    helper.setPreferenceInt("fra_id", 1);
                                    intent_push.setClass(context, MainActivity.class);
                                    break;

                                //推送设置
                                case 3:
                                    helper.setPreferenceInt("fra_id", 1);
                                    intent_push.setClass(context, SubScriptionActivity.class);
                                    break;

                                //搜索页
                                case 2:
                                    helper.setPreferenceInt("fra_id", 1);
                                    intent_push.setClass(context, SearchActivity.class);
                                    break;

                                //通知设置
                                case 4:
                                    helper.setPreferenceInt("fra_id", 1);
                                    intent_push.setClass(context, SubScriptionActivity.class);
                                    break;

                                //详情页
                                case 5:
                                    helper.setPreferenceInt("fra_id", 1);
                                    intent_push.setClass(context, DetailWebActivity.class);
                                    intent_push.putExtra("intent_type", 2);
                                    // The last path segment must be a decimal integer, or parseInt
                                    // throws NumberFormatException, which the JSONException
                                    // handler below does not catch.
                                    intent_push.putExtra("job_id", Integer.parseInt(uri.getLastPathSegment()));
                                    String path = uri.getPath();
                                    // The first path segment sets "is_det". For example,
                                    // "/job/detail/42" splits into "", "job", "detail", "42", so
                                    // is_det is false and job_id is 42. A first segment other than
                                    // "job" or "det" leaves is_det unset.
                                    switch (path.split("/")[1]) {
                                        case "job":
                                            intent_push.putExtra("is_det", false);
                                            break;
                                        case "det":
                                            intent_push.putExtra("is_det", true);
                                            break;
                                    }
                                    break;

                                //公司详情页
                                case 6:
                                    helper.setPreferenceInt("fra_id", 1);
                                    String[] company_strs = uri.toString().split("/");
                                    intent_push.setClass(context, DetailWebActivity.class);
                                    intent_push.putExtra("intent_type", 1);
                                    if (VerifyUtil.isInteger(company_strs[company_strs.length - 1])) {
                                        intent_push.putExtra("company_id", Integer.parseInt(company_strs[company_strs.length - 1]));
                                    }
                                    break;

                                //广告页
                                case 7:
                                    helper.setPreferenceInt("fra_id", 1);
                                    // The "url" query parameter carries the target address in
                                    // Base64. It is decoded to bytes and then to a string before
                                    // being passed to AdActivity.
                                    String str_url = new String(Base64.decode(uri.getQueryParameter("url"), Base64.DEFAULT));
                                    intent_push.setClass(context, AdActivity.class);
                                    intent_push.putExtra("banner_title", "广告页面");
                                    intent_push.putExtra("url", str_url);
                                    break;

                                //职位申请信息列表页
                                case 8:
                                    helper.setPreferenceInt("fra_id", 2);
                                    intent_push.setClass(context, JobApplyActivity.class);
                                    // The "status" query parameter must be present and numeric.
                                    // The same holds for case 9.
                                    intent_push.putExtra("job_status", Integer.parseInt(uri.getQueryParameter("status")));
                                    break;

                                //快速申请信息列表页
                                case 9:
                                    helper.setPreferenceInt("fra_id", 2);
                                    intent_push.setClass(context, FastDemandActivity.class);
                                    intent_push.putExtra("fast_status", Integer.parseInt(uri.getQueryParameter("status")));
                                    break;

                                //查看名片
                                case 10:
                                    helper.setPreferenceInt("fra_id", 2);
                                    intent_push.setClass(context, VisitRecordActivity.class);
                                    break;

                                //系统消息
                                case 11:
                                    helper.setPreferenceInt("fra_id", 2);
                                    intent_push.setClass(context, SystemNotiActivity.class);
                                    break;

                                //个人中心
                                case 12:
                                    helper.setPreferenceInt("fra_id", 3);
                                    intent_push.setClass(context, MainActivity.class);
                                    break;

                                //登录
                                case 13:
                                    // Login and register set no "fra_id", so whatever value is
                                    // already stored stays in effect.
                                    intent_push.setClass(context, LoginActivity.class);
                                    break;

                                //注册
                                case 14:
                                    intent_push.setClass(context, RegisterActivity.class);
                                    break;

                                //收藏
                                case 15:
                                    helper.setPreferenceInt("fra_id", 3);
                                    intent_push.setClass(context, CollectActivity.class);
                                    break;

                                //我的简历
                                case 16:
                                    helper.setPreferenceInt("fra_id", 3);
                                    intent_push.setClass(context, VitaeActivity.class);
                                    break;

                                //意见反馈
                                case 17:
                                    helper.setPreferenceInt("fra_id", 3);
                                    intent_push.setClass(context, AdviceActivity.class);
                                    break;

                                //消息列表页
                                case 18:
                                    helper.setPreferenceInt("fra_id", 2);
                                    intent_push.setClass(context, MainActivity.class);
                                    break;

                                //名片记录
                                case 19:
                                    helper.setPreferenceInt("fra_id", 2);
                                    intent_push.setClass(context, DeliverOutActivity.class);
                                    break;

                                // The shown getScheme returns only 0 to 19, all handled above.
                                // This branch would leave the intent with no target class.
                                default:
                                    break;
                            }
                            // The request code is always 1, so each new notification's
                            // PendingIntent uses the same code.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent_push, Intent.FLAG_ACTIVITY_NEW_TASK);
                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                            // A missing "msg" throws JSONException here. No notification is posted
                            // and the "code" block is skipped.
                            mBuilder.setContentTitle("实心鸟")
                                    .setContentText(jb.getString("msg"))
                                    .setContentIntent(pendingIntent)
                                    .setTicker("来自实习鸟的消息！")
                                    .setWhen(System.currentTimeMillis())
                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_VIBRATE)
                                    .setSmallIcon(R.drawable.ic_intern);
                            Notification notification = mBuilder.build();
                            // AUTO_CANCEL removes the notification once the user taps it.
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            // The id is always 0, so each new push replaces the previous
                            // notification rather than adding another.
                            nm.notify(0, notification);
                        }
                        if (jb.has("code")) {
                            // Sent before the switch, so listeners are told for any "code" value,
                            // including ones not handled below.
                            context.sendBroadcast(new Intent("com.solnelin.internbird.message.GETUI"));
                            switch (jb.getInt("code")) {
                                //职位申请信息
                                case 1001:
                                    // Adds one to the stored count, starting from 0 when unset: a
                                    // stored 2 becomes 3. The text is then written, then "time". A
                                    // missing "time" throws after the count and text are already
                                    // saved. The other three cases follow the same pattern with
                                    // their own keys.
                                    helper.setPreferenceInt("share_message_job", helper.getPreferenceInt("share_message_job", 0) + 1);
                                    helper.setPreferenceString("share_message_job_content", jb.getString("msg"));
                                    helper.setPreferenceLong("share_message_job_time", jb.getLong("time"));
                                    break;

                                //快速申请信息
                                case 1002:
                                    helper.setPreferenceInt("share_message_fast", helper.getPreferenceInt("share_message_fast", 0) + 1);
                                    helper.setPreferenceString("share_message_fast_content", jb.getString("msg"));
                                    helper.setPreferenceLong("share_message_fast_time", jb.getLong("time"));
                                    break;

                                //查看名片信息
                                case 1003:
                                    helper.setPreferenceInt("share_message_visit", helper.getPreferenceInt("share_message_visit", 0) + 1);
                                    helper.setPreferenceString("share_message_visit_content", jb.getString("msg"));
                                    helper.setPreferenceLong("share_message_visit_time", jb.getLong("time"));
                                    break;

                                //系统消息
                                case 1004:
                                    helper.setPreferenceInt("share_message_system", helper.getPreferenceInt("share_message_system", 0) + 1);
                                    helper.setPreferenceString("share_message_system_content", jb.getString("msg"));
                                    helper.setPreferenceLong("share_message_system_time", jb.getLong("time"));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed payload or missing key is only printed. Any preference
                        // writes done before the failure remain.
                        e.printStackTrace();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

}
