package com.solnelin.internbird;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Share callback page for Sina Weibo
 * @see {@link WBShareCallBackActivity}
 */
public class WBShareActivity extends WBShareCallBackActivity{
}
