package com.selnotro.atwork.manager.share;

import android.app.Activity;

/**
 * Shares an article to WeChat's moments; WeChat's app picks the target from its own share sheet.
 */
public class WeChatTimelineShare extends WeChatSessionShare {

    public WeChatTimelineShare(Activity activity) {
        super(activity);
    }
}
