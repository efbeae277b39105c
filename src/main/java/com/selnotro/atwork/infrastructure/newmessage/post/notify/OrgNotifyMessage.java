package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

import java.io.Serializable;

/**
 * 组织通知: someone applied to join an org, or an application was approved or rejected. All of
 * them share one notice session, identified by FROM.
 */
public class OrgNotifyMessage extends NotifyPostMessage {

    public static final String FROM = "org_notice";

    @SerializedName("operation")
    public Operation mOperation;

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("org_name")
    public String mOrgName;

    @SerializedName("org_logo")
    public String mOrgLogo;

    /**
     * 申请人
     */
    @SerializedName("addresser")
    public Operator mAddresser;

    /**
     * 审核人
     */
    @SerializedName("auditor")
    public Operator mAuditor;

    public enum Operation {
        APPLYING,
        APPROVED,
        REJECTED
    }

    /**
     * A user taking part in the application.
     */
    public static class Operator implements Serializable {

        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("domain_id")
        public String mDomainId;

        @SerializedName("name")
        public String mName;
    }

    /**
     * The org as far as this message tells it.
     */
    public Organization getBasicOrg() {
        Organization organization = new Organization();
        organization.mOrgCode = mOrgCode;
        organization.mName = mOrgName;
        organization.mLogo = mOrgLogo;
        return organization;
    }
}
