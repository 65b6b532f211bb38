package com.solnelin.internbird.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    /**
     * A null text (e.g. an exception without a message) shows nothing, as the system itself
     * drops a text toast without text.
     */
    public static void show(Context context, CharSequence text) {
        if (text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
