package com.selnotro.atwork.api.sdk;

import com.selnotro.atwork.api.sdk.config.ApiUrlConfig;

/**
 * URL templates of the advertisement and app-verification endpoints, on the configured base
 * address.
 */
public class UrlConstantManager {

    private static final UrlConstantManager sInstance = new UrlConstantManager();

    private UrlConstantManager() {
    }

    public static UrlConstantManager getInstance() {
        return sInstance;
    }

    /**
     * org code, advertisement kind, token
     */
    public String getAdvertisements() {
        return ApiUrlConfig.getInstance().buildUrl("organizations/%s/advertisements?kind=%s&access_token=%s");
    }

    /**
     * token
     */
    public String postAdvertisementsEvent() {
        return ApiUrlConfig.getInstance().buildUrl("advertisements/events?access_token=%s");
    }

    /**
     * md5 of the installed apk
     */
    public String getApkVerifyInfoUrl() {
        return ApiUrlConfig.getInstance().buildUrl("apks/verify?md5=%s");
    }
}
