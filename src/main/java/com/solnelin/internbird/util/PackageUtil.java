package com.solnelin.internbird.util;

import android.content.Context;

/**
 * Names for analytics pages.
 */
public class PackageUtil {

    /**
     * The class name of the running activity passed in (activities pass themselves, fragments
     * their activity), so paired onPageStart/onPageEnd calls get the same name.
     */
    public static String getRunningActivityName(Context context) {
        return context.getClass().getName();
    }
}
