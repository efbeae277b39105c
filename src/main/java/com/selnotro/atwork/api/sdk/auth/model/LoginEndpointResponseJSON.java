package com.selnotro.atwork.api.sdk.auth.model;

import android.content.Context;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The endpoint (this device's session with the message server) a login returns.
 */
public class LoginEndpointResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public LoginUserInfo.EndPoint endpointResult;

    public static class EndpointResult {

        @SerializedName("endpoint_id")
        public String endpointId;

        /**
         * Seed of the key that encrypts the messages of this session.
         */
        @SerializedName("key_seed")
        public String keySeed;
    }

    /**
     * The server accepted the login and gave the session's id.
     */
    public boolean isValid() {
        return 0 == status && null != endpointResult && null != endpointResult.endpointId;
    }

    /**
     * Stores the endpoint as the login user's.
     */
    public void save(Context context) {
        LoginUserInfo.getInstance().setEndPoint(context, endpointResult);
    }
}
