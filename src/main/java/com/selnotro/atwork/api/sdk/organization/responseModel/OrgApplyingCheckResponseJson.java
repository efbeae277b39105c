package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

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

        /** The same application when its org and how it shows are the same: a new check's answer matches the one shown. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof OrgApplyingItem)) {
                return false;
            }
            OrgApplyingItem other = (OrgApplyingItem) o;
            return Objects.equals(orgCode, other.orgCode) && Objects.equals(orgName, other.orgName) && Objects.equals(orgLogo, other.orgLogo);
        }

        @Override
        public int hashCode() {
            return Objects.hash(orgCode, orgName, orgLogo);
        }
    }
}
