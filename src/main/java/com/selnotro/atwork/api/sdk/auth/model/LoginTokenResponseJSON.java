package com.selnotro.atwork.api.sdk.auth.model;

import android.content.Context;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The token a successful login returns.
 */
public class LoginTokenResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public LoginToken mLoginToken;

    /**
     * Stores the token as the login user's.
     */
    public void saveLoginToken(Context context) {
        LoginUserInfo.getInstance().setLoginToken(context, mLoginToken);
    }
}
