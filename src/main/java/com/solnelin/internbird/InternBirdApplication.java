/*
 * Runs once when the app process starts: it stores the device ID in preferences under "imei" and
 * sets up the HTTP library with the build's debug flag. It also turns off the analytics agent's
 * automatic page tracking and creates the location service, vibrator and map SDK, which activities
 * reach through the public fields.
 */
package com.solnelin.internbird;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.SDKInitializer;
import com.solnelin.internbird.service.LocationService;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class InternBirdApplication extends Application {
	public LocationService locationService;
	public Vibrator mVibrator;

	@Override
	public void onCreate() {
		super.onCreate();

		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice = telephonyManager.getDeviceId();
		PreferenceHelper helper = new PreferenceHelper(this.getApplicationContext());
		// The login request reads this value back as app_device_id; if it were never stored, the
		// request would send an empty string.
		helper.setPreferenceString("imei", tmDevice);

		x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);
        MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式
		/***
		 * 初始化定位sdk
		 */
		locationService = new LocationService(this);
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		SDKInitializer.initialize(this);
	}
}
