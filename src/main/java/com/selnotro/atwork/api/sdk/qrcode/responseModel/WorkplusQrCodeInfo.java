package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * What a discussion qrcode carries: the discussion, the qrcode's own id, and the member who shared
 * it.
 */
public class WorkplusQrCodeInfo {

    @SerializedName("qrcode_id")
    private String qrCodeId;

    @SerializedName("discussion_id")
    private String discussionId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("domain_id")
    private String domainId;

    public String getQrCodeId() {
        return qrCodeId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDomainId() {
        return domainId;
    }
}
