/*
 * Gson model of an answer whose "result" is a single organization, next to the inherited status
 * fields.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

public class QueryOrgResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Organization organization;
}
