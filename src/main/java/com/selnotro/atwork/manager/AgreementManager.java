package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.api.sdk.agreement.AgreementUrls;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import org.json.JSONObject;

/**
 * Tells whether the login user has signed the user agreement. The backend keeps who has signed;
 * signing happens on the agreement screen, which also records it in AppSettings.
 */
public class AgreementManager {

    private AgreementManager() {
    }

    /**
     * The agreement status of the user whose login info was just saved, as the backend answers it;
     * without an answer, as this device recorded it. Runs on a worker thread.
     */
    public static AgreementStatus getLoginAgreementStatus(Context context) {
        LoginUserInfo info = LoginUserInfo.getInstance();
        String url = String.format(AgreementUrls.getAgreementStatusUrl(), info.getLoginUserId(context), info.getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);
        boolean signed = AppSettings.getInstance().isAgreementSigned(context);
        try {
            if (response.isNetSuccess()) {
                signed = new JSONObject(response.result).getJSONObject("result").getBoolean("signed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signed ? AgreementStatus.SIGNED : AgreementStatus.NOT_SIGNED;
    }

    public enum AgreementStatus {
        SIGNED,
        /**
         * The agreement screen must be shown and signed before the app is used.
         */
        NOT_SIGNED
    }
}
