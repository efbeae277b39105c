package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What changed in the user's organizations since the refresh times the check sent.
 */
public class CheckOrgsUpdateResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result {

        /**
         * Organizations new or changed since their refresh time.
         */
        @SerializedName("updated_orgs")
        public List<Organization> updatedOrgs;

        /**
         * Codes of organizations the user no longer belongs to.
         */
        @SerializedName("deleted_org_codes")
        public List<String> deletedOrgCodes;

        /**
         * Codes of all organizations the user now belongs to.
         */
        @SerializedName("org_codes")
        public List<String> adminOrgCodes;
    }
}
