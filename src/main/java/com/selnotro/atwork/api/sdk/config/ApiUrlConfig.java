package com.selnotro.atwork.api.sdk.config;

import com.selnotro.atwork.infrastructure.support.AppConfig2;

/**
 * The api server's base address, as the app is configured (AppConfig2.apiUrl, which the api
 * settings screen can change at run time). It is read on every call, so a change applies to the
 * next request. The configured address ends with "/", and endpoint paths are appended to it.
 */
public class ApiUrlConfig {

    private static final ApiUrlConfig sInstance = new ApiUrlConfig();

    private ApiUrlConfig() {
    }

    public static ApiUrlConfig getInstance() {
        return sInstance;
    }

    public String getBaseUrl() {
        return AppConfig2.apiUrl;
    }

    /**
     * The base address followed by path, e.g. "users/%s?access_token=%s".
     */
    public String buildUrl(String path) {
        return getBaseUrl() + path;
    }
}
