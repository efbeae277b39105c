package com.selnotro.atwork.api.sdk.agreement;

import android.content.Context;

import com.selnotro.atwork.api.sdk.config.ApiUrlConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

/**
 * Addresses of the user agreement.
 */
public class AgreementUrls {

    /**
     * The page showing the agreement the login user is asked to sign.
     */
    public static String getAgreementUrl(Context context) {
        String template = ApiUrlConfig.getInstance().buildUrl("domains/%s/agreements?access_token=%s");
        return String.format(template, AppConfig2.DOMAIN_ID, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
    }

    /**
     * Whether the user has signed ({"signed": true|false}): user id, token.
     */
    public static String getAgreementStatusUrl() {
        return ApiUrlConfig.getInstance().buildUrl("users/%s/agreements?access_token=%s");
    }

    /**
     * Signs the agreement for the login user: user id, token.
     */
    public static String getSignAgreementUrl() {
        return ApiUrlConfig.getInstance().buildUrl("users/%s/agreements/sign?access_token=%s");
    }
}
