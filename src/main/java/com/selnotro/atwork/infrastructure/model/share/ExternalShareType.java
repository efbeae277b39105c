package com.selnotro.atwork.infrastructure.model.share;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

/**
 * A way to share an article outside the app.
 */
public interface ExternalShareType {

    enum ShareType {
        WXTimeLine, WXSession, QQ, WbShare, QZONE
    }

    void share(ArticleItem articleItem);
}
