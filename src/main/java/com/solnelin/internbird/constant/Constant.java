package com.solnelin.internbird.constant;

import android.os.Environment;

/**
 * Cache folders in the app's own folder on external storage (readable without a permission).
 */
public class Constant {

    private static final String APP_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.solnelin.internbird/cache/";

    /**
     * Open-screen ad images (file names are appended to it).
     */
    public static final String OPEN_SCREEN = APP_DIR + "open_screen/";

    /**
     * Cached ad images.
     */
    public static final String ADS_CACHE_IMAGE = APP_DIR + "ads_image/";
}
