package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

/**
 * Shares an article's title and link through the system's share sheet of one app, if it is installed.
 */
public class AppPackageShare implements ExternalShareType {

    private final Activity mActivity;

    private final String mPackageName;

    public AppPackageShare(Activity activity, String packageName) {
        mActivity = activity;
        mPackageName = packageName;
    }

    @Override
    public void share(ArticleItem articleItem) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(mPackageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, articleItem.title);
        intent.putExtra(Intent.EXTRA_TEXT, articleItem.title + " " + articleItem.url);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the app is not installed
        }
    }
}
