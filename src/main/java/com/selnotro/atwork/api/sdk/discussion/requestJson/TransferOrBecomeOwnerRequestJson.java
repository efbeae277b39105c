package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an owner change: either the login user takes the ownership (OWNER, no owner given), or
 * the ownership goes to the given member (TRANSFER).
 */
public class TransferOrBecomeOwnerRequestJson {

    public enum Options {
        @SerializedName("OWNER")
        OWNER,

        @SerializedName("TRANSFER")
        TRANSFER
    }

    @SerializedName("ops")
    public Options mOption;

    @SerializedName("owner")
    public UserHandleInfo mOwner;

    public TransferOrBecomeOwnerRequestJson() {
        mOption = Options.OWNER;
    }

    public TransferOrBecomeOwnerRequestJson(UserHandleInfo owner) {
        mOption = Options.TRANSFER;
        mOwner = owner;
    }
}
