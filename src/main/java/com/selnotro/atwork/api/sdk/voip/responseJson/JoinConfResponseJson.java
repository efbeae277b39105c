/*
 * Gson reads a join call's result object, whose only field is the token string for the joining
 * member.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * The engine room's token for the joining member.
 */
public class JoinConfResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public JoinInfo joinInfo;

    public static class JoinInfo {

        @SerializedName("token")
        public String token;
    }
}
