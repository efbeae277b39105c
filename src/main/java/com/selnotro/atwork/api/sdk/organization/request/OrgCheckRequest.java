/*
 * Builds the JSON body that OrgApi.checkOrgsUpdate posts, shaped as an "orgs" array whose items
 * hold "org_code" and "refresh_time" taken from locally stored organizations.
 */
package com.selnotro.atwork.api.sdk.organization.request;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrgCheckRequest {

    @SerializedName("orgs")
    public List<OrgInfo> orgs;

    public static class OrgInfo {

        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("refresh_time")
        public long refreshTime;
    }


    /**
     * Adds one OrgInfo per organization, in input order. An empty list yields an empty "orgs"
     * array, and a null list throws NullPointerException in the loop.
     */
    public static OrgCheckRequest fromOrganizations(List<Organization> organizations) {
        OrgCheckRequest orgCheckRequest = new OrgCheckRequest();
        orgCheckRequest.orgs = new ArrayList<>();

        for(Organization organization : organizations) {
            OrgInfo orgInfo = new OrgInfo();
            orgInfo.mOrgCode = organization.mOrgCode;
            orgInfo.refreshTime = organization.mRefreshTime;
            orgCheckRequest.orgs.add(orgInfo);
        }

        return orgCheckRequest;
    }
}
