/*
 * Builds xUtils request parameters for the app server and a storage upload manager pointed at the
 * same server host. Each request carries platform, channel, device id, key, timestamp and a
 * signature headers.
 */
package com.solnelin.internbird.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solnelin.internbird.R;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.xutils.http.RequestParams;

public class HttpHelp {
    public static RequestParams getRequestParams(Context context, String url, String param) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String app_timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string goes into the signature and the header, so both describe one
        // moment. "param" only feeds this signature and is not added to the request.
        String app_sign = MD5Util.MD5(app_timestamp, url, param);
        RequestParams new_params = new RequestParams(context.getString(R.string.server_url) + url);
        new_params.addHeader("app_platform", "android");
        new_params.addHeader("app_channel", context.getResources().getString(R.string.channel_id));
        // getDeviceId needs the phone-state permission to be granted.
        new_params.addHeader("app_device_id", tm.getDeviceId());
        new_params.addHeader("app_key", "YOUR_APP_KEY");
        new_params.addHeader("app_timestamp", app_timestamp);
        new_params.addHeader("app_sign", app_sign);
        return new_params;
    }

    public static UploadManager getUploadManager(Context context) {
        String host = context.getString(R.string.server_url).replaceFirst("^https?://", "");
        return new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{host})).useHttps(true).build());
    }
}
