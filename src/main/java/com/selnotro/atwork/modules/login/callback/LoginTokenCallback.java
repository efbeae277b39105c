package com.selnotro.atwork.modules.login.callback;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.manager.AgreementManager;

/**
 * Result of a successful login request. Failures go through ApiCallback.
 */
public interface LoginTokenCallback extends ApiCallback {
    /**
     * The first argument receives the login user id (mUserId), or "" when the response has none;
     * the last whether the user has signed the user agreement.
     */
    void onTokenReceived(String mTokenOfLoginUser, boolean isFirstLogin, AgreementManager.AgreementStatus agreementStatus);
}
