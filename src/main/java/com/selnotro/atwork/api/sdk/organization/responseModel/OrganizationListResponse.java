/*
 * Gson model of an answer whose "result" is a list of organizations, next to the status fields
 * inherited from BasicResponseJSON.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The organizations the login user belongs to.
 */
public class OrganizationListResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<Organization> organizations;
}
