package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;

import com.selnotro.atwork.AtworkApplication;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import com.selnotro.atwork.api.sdk.ApiEndpoints;

import com.selnotro.atwork.infrastructure.model.Session;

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
    public static void openArticle(Context context, Session session, ArticleItem articleItem) {
        openArticle(context, (App) null, articleItem);
    }

    /**
     * The article's cover: its cover address, else its cover media from the media centre.
     */
    public static String getCoverUrl(ArticleItem articleItem) {
        if (null != articleItem.mCoverUrl && !articleItem.mCoverUrl.isEmpty()) {
            return articleItem.mCoverUrl;
        }
        if (null == articleItem.coverMediaId || articleItem.coverMediaId.isEmpty()) {
            return null;
        }
        return String.format(ApiEndpoints.getInstance().getMediaDownloadUrl(), articleItem.coverMediaId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(AtworkApplication.baseContext));
    }

    /** The cover of a shared link. */
    public static String getCoverUrl(ShareChatMessage.ShareContent shareContent) {
        return shareContent.mCoverUrl;
    }

    public static void openArticle(Context context, App app, ArticleItem articleItem) {
        if (null == context || null == articleItem || null == articleItem.url || articleItem.url.isEmpty()) {
            return;
        }
        Intent intent = WebViewActivity.getIntent(context, WebViewControlAction.newAction().setUrl(articleItem.url));
        context.startActivity(intent);
    }
}
