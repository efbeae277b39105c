package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * The login user's settings towards another user: sent to change them (only the settings given,
 * as Gson leaves null fields out), and parsed from the "result" of a verify query.
 */
public class UserAuthRequest {

    @SerializedName("identity")
    public AccountIdentity mAccountIdentity;

    /**
     * Sync the conversation with this user to WeChat.
     */
    @SerializedName("sync_wechat")
    public Boolean isNotify;

    /**
     * Do-not-disturb for this user's messages.
     */
    @SerializedName("shield")
    public Boolean useBadge;

    public static class AccountIdentity {

        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("domain_id")
        public String mDomainId;
    }
}
