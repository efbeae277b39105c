package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The organizations the user has applied to join, whose answer is still awaited.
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
