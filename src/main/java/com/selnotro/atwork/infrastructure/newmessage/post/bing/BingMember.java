/*
 * Identifies one receiver of a bing by user id and domain id, mapped to the JSON keys user_id and
 * domain_id.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 必应消息的接收人
 */
public class BingMember implements Serializable {

    @Expose
    @SerializedName("user_id")
    public String mUserId;

    @Expose
    @SerializedName("domain_id")
    public String mDomainId;

    /**
     * Leaves both ids null until they are set, e.g. by Gson from JSON.
     */
    public BingMember() {
    }

    public BingMember(String userId, String domainId) {
        this.mUserId = userId;
        this.mDomainId = domainId;
    }

    public String getId() {
        return mUserId;
    }

    public String getDomainId() {
        return mDomainId;
    }
}
