/*
 * Gson model of a temporary-token reply, where the token sits at result.temporary_token.
 * getTemporaryToken requires that result was present in the parsed body.
 */
package com.selnotro.atwork.api.sdk.cordova.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class UserTokenResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public TokenResult result;

    public class TokenResult {
        @SerializedName("temporary_token")
        public String temporaryToken;
    }

    public String getTemporaryToken() {
        return result.temporaryToken;
    }

}
