package com.selnotro.atwork.modules.login.callback;

import com.selnotro.atwork.api.sdk.ApiCallback;

/**
 * Result of a successful login request. Failures go through ApiCallback.
 */
public interface LoginTokenCallback extends ApiCallback {
    /**
     * The first argument receives the login user id (mUserId), or "" when the response has none.
     */
    void onTokenReceived(String mTokenOfLoginUser, boolean isFirstLogin);
}
