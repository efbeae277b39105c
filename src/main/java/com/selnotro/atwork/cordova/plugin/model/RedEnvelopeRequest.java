package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

/**
 * A page's request to show the detail of one red envelope.
 */
public class RedEnvelopeRequest {

    @SerializedName("transaction_id")
    public String mTransactionId;
}
