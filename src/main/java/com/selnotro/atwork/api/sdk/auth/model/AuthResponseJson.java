package com.selnotro.atwork.api.sdk.auth.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the authorization check: whether the secret was right.
 */
public class AuthResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public boolean authorized;
}
