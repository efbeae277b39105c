package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.LightApp;

import java.io.Serializable;

/**
 * What a web page screen opens and how: the URL, the title, whether the title bar is hidden,
 * whether the page needs the user's auth and may be shared, and where it was opened from. Built
 * with chained setters from {@link #newAction()} and passed to the screen in its intent.
 */
public class WebViewControlAction implements Serializable {

    private String mUrl;

    private String mTitle;

    private boolean mHideTitle = false;

    private boolean mNeedAuth = false;

    private boolean mNeedShare = true;

    private String mSessionId;

    private LightApp mLightApp;

    private boolean mFromNotification = false;

    /**
     * Whether the page may go back through its own history before the screen closes.
     */
    private boolean mNavigable = true;

    public static WebViewControlAction newAction() {
        return new WebViewControlAction();
    }

    /** The article the page shows, for sharing it on. */
    public com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem mArticleItem;

    public WebViewControlAction setArticleItem(com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem articleItem) {
        this.mArticleItem = articleItem;
        return this;
    }

    public WebViewControlAction setUrl(String url) {
        mUrl = url;
        return this;
    }

    public WebViewControlAction setTitle(String title) {
        mTitle = title;
        return this;
    }

    public WebViewControlAction setHideTitle(boolean hideTitle) {
        mHideTitle = hideTitle;
        return this;
    }

    public WebViewControlAction setNeedAuth(boolean needAuth) {
        mNeedAuth = needAuth;
        return this;
    }

    public WebViewControlAction setNeedShare(boolean needShare) {
        mNeedShare = needShare;
        return this;
    }

    public WebViewControlAction setSessionId(String sessionId) {
        mSessionId = sessionId;
        return this;
    }

    public WebViewControlAction setLightApp(LightApp lightApp) {
        mLightApp = lightApp;
        return this;
    }

    public WebViewControlAction setFromNotification(boolean fromNotification) {
        mFromNotification = fromNotification;
        return this;
    }

    public WebViewControlAction setNavigable(boolean navigable) {
        mNavigable = navigable;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isHideTitle() {
        return mHideTitle;
    }

    public boolean isNeedAuth() {
        return mNeedAuth;
    }

    public boolean isNeedShare() {
        return mNeedShare;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public LightApp getLightApp() {
        return mLightApp;
    }

    public boolean isFromNotification() {
        return mFromNotification;
    }

    public boolean isNavigable() {
        return mNavigable;
    }
}
