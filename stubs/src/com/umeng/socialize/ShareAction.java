// Stand-in for the Umeng share SDK's ShareAction: share() hands nothing to another app; it logs
// what would be shared and reports success for the platform to the listeners.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Each setter stores one value and returns this for chaining; share() then calls onResult with the
 * stored platform on every non-null listener, never onError or onCancel, whatever was set.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener[] listeners = new UMShareListener[0];

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void share() {
        Log.d("ShareAction", platform + " title=" + title + " text=" + text + " url=" + targetUrl
                + " image=" + (media == null ? null : media.getUrl()));
        for (UMShareListener listener : listeners) {
            if (listener != null) {
                listener.onResult(platform);
            }
        }
    }
}
