package com.solnelin.internbird.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The open-screen image. xUtils' image loader binds the picture into it (GIFs included), so it is a
 * plain ImageView.
 */
public class PowerImageView extends ImageView {

    public PowerImageView(Context context) {
        super(context);
    }

    public PowerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
