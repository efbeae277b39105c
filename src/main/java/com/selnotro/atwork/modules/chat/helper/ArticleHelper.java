package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

/**
 * Opens the articles of article messages.
 */
public class ArticleHelper {

    /**
     * Opens the article's page in the web view. An article without a url opens nothing.
     */
    public static void openArticle(Context context, App app, ArticleItem articleItem) {
        if (null == context || null == articleItem || null == articleItem.url || articleItem.url.isEmpty()) {
            return;
        }
        Intent intent = WebViewActivity.getIntent(context, WebViewControlAction.newAction().setUrl(articleItem.url));
        context.startActivity(intent);
    }
}
