package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for an SMS code to the given mobile, which unbinds the wallet's current one.
 */
public class UnbindAccountRequest {

    @SerializedName("tp_account_id")
    public String mTpAccountId;

    public static UnbindAccountRequest newInstance() {
        return new UnbindAccountRequest();
    }

    public UnbindAccountRequest setTpAccountId(String tpAccountId) {
        this.mTpAccountId = tpAccountId;
        return this;
    }
}
