/*
 * Pairs a user id with its domain under the JSON keys user_id and domain_id; UserHandleInfo
 * extends it with display fields.
 */
package com.selnotro.atwork.infrastructure.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * 用户标识: 用户 id 加所在的域
 */
public class UserHandle {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    public UserHandle() {
    }

    public UserHandle(String userId, String domainId) {
        this.mUserId = userId;
        this.mDomainId = domainId;
    }
}
