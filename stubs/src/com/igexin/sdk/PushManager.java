// Stand-in for the Getui push SDK's PushManager: no push service runs; bindAlias only logs the
// alias.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public boolean bindAlias(Context context, String alias) {
        Log.d("PushManager", "bindAlias " + alias);
        return true;
    }
}
