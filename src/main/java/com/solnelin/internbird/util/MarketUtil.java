package com.solnelin.internbird.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class MarketUtil {

	public static Intent getIntent(Context context){
		//建立新的intent，还没指定想要启动的Activity
		//应用商店大都采用market开头
		String strUri ="market://details?id="
				+ context.getPackageName();
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse(strUri));
	}
	
	/**
	 * Returns true only when the package manager finds no activity for the intent, meaning no app
	 * store can open it; false when at least one can.
	 */
	public static boolean judge(Context context, Intent intent){
		//查询所有符合intent过滤条件的Activity
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
						intent, PackageManager.GET_RESOLVED_FILTER);
		if (activities == null || activities.size() <= 0) {
			return true;
			//用户的系统中没有没有应用市场
		} else{
			return false;
		}
	}
}
