// Stand-in for the Umeng share SDK's WBShareCallBackActivity, the Sina Weibo share-callback
// screen: with no Weibo app behind it there is no callback to handle, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
