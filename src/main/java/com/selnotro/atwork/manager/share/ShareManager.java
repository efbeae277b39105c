/*
 * Shared factory that maps a share type to the object that carries out that share. getInstance()
 * hands out one process-wide instance, and createShareType() builds a new sharer bound to the
 * given Activity on each call.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;

public class ShareManager {

    private static final String TAG = "a";
    private static ShareManager instance = new ShareManager();


    public static ShareManager getInstance() {
        // The check and creation both happen while holding the lock on the TAG constant.
        synchronized (TAG) {
            if(null != instance) {
                return instance;
            }

            instance = new ShareManager();
            return instance;
        }
    }



    public ExternalShareType createShareType(Activity activity, ExternalShareType.ShareType type) {


        ExternalShareType externalShareType = null;

        switch (type) {

            case WXTimeLine:
                externalShareType = new WeChatTimelineShare(activity);
                break;

            case WXSession:
                externalShareType = new WeChatSessionShare(activity);
                break;

            case QQ:
                externalShareType = new QQShare(activity);
                break;

            case WbShare:
                externalShareType = new WeiboShare(activity);
                break;

            case QZONE:
                externalShareType = new QZoneShare(activity);
                break;

            // Types without a case end up here, so the method returns null for them, and callers
            // must check for null.
            default:
                break;
        }

        return externalShareType;
    }


}
