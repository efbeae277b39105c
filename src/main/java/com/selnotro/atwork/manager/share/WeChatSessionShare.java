package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

/**
 * Shares an article's title and link to WeChat through the system's share sheet of its app.
 */
public class WeChatSessionShare implements ExternalShareType {

    private final Activity mActivity;

    public WeChatSessionShare(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void share(ArticleItem articleItem) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.tencent.mm");
        intent.putExtra(Intent.EXTRA_SUBJECT, articleItem.title);
        intent.putExtra(Intent.EXTRA_TEXT, articleItem.title + " " + articleItem.url);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // WeChat is not installed.
        }
    }
}
