/*
 * Request body carrying one organisation id, which Gson writes as org_id.
 */
package com.selnotro.atwork.api.sdk.cordova.requestJson;

import com.google.gson.annotations.SerializedName;

public class OrgIdRequest {

    @SerializedName("org_id")
    public String orgId;
}
