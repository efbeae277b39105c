package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The organizations that have join applications waiting for the user (an administrator) to handle.
 */
public class OrgApplyingCheckResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<OrgApplyingItem> results;

    public static class OrgApplyingItem {

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("org_name")
        public String orgName;

        @SerializedName("org_logo")
        public String orgLogo;
    }
}
