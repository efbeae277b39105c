/*
 * Describes a web page to open, mapped by Gson from the keys title, url, hidden_share, needAuth,
 * display_mode and use_android_webview.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.selnotro.atwork.infrastructure.model.app.appEnum.DisplayMode;
import com.google.gson.annotations.SerializedName;

public class WebPageParams {

    @SerializedName(value = "title")
    public String mTitle;

    @SerializedName(value = "url")
    public String mUrl;

    /**
     * Read as a string, not a boolean.
     */
    @SerializedName(value = "hidden_share")
    public String hiddenShare;

    /**
     * Stays true when needAuth is absent, because the field initializer runs in the no-argument
     * constructor.
     */
    @SerializedName(value = "needAuth")
    public boolean mNeedAuth = true;

    @SerializedName(value = "display_mode")
    public DisplayMode displayMode;

    /**
     * Stays false when the key is absent.
     */
    @SerializedName(value = "use_android_webview")
    public boolean useAndroidWebview = false;

}
