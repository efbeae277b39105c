package com.selnotro.atwork.manager.share;

import android.app.Activity;

/**
 * Shares an article's title and link to Weibo through the system's share sheet of its app.
 */
public class WeiboShare extends AppPackageShare {

    public WeiboShare(Activity activity) {
        super(activity, "com.sina.weibo");
    }
}
