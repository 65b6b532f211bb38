// Stand-in for the Baidu map SDK's SDKInitializer: there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

    public static void initialize(Context context) {
        Log.d("SDKInitializer", "initialize " + context.getPackageName());
    }
}
