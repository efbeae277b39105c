/*
 * Performs blocking GET requests for domain info and organization settings on the calling thread.
 * Each returns the ApiResponse only when it is neither a network nor an HTTP error and its status
 * is 0, and returns null otherwise. OrganizationSettingsLoader calls requestOrganizationSettings
 * from a background task.
 */
package com.selnotro.atwork.api.sdk.request;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

public class NetRequestHelper {
    public static final String TAG = "c";

    private static NetRequestHelper instance = new NetRequestHelper();

    public static NetRequestHelper getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new NetRequestHelper();
            }
            return instance;
        }
    }

    public ApiResponse requestDomainInfo(Context context, String domainId) {
        String urlTemplate = ApiEndpoints.getInstance().getDomainInfoUrl();
        // The domain info template takes two slots, filled with the configured DOMAIN_ID and then
        // the requested domainId.
        String url = String.format(urlTemplate, AppConfig2.DOMAIN_ID, domainId);

        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);
        // Callers cannot tell the three failure kinds apart, since each one yields null.
        if (apiResponse.isNetError() || apiResponse.isHttpError() || apiResponse.status != 0) {
            return null;
        } else {
            return apiResponse;
        }
    }

    public ApiResponse requestOrganizationSettings(Context context, String domainId, long updateTime) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String urlTemplate = ApiEndpoints.getInstance().getOrganizationSettingsUrl();
        // Slots are filled in order with the domain id, the access token, then updateTime.
        String url = String.format(urlTemplate, domainId, token, updateTime);

        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);
        if (apiResponse.isNetError() || apiResponse.isHttpError() || apiResponse.status != 0) {
            return null;
        } else {
            return apiResponse;
        }
    }

}
