package com.selnotro.atwork.manager.share;

import android.app.Activity;

/**
 * Shares an article's title and link to WeChat through the system's share sheet of its app.
 */
public class WeChatSessionShare extends AppPackageShare {

    public WeChatSessionShare(Activity activity) {
        super(activity, "com.tencent.mm");
    }
}
