package com.selnotro.atwork.api.sdk.wallet.requestJson;

/**
 * Asks for an envelope's detail by its transaction id.
 */
public class GainDetailRequest {

    public String mTransactionId;

    public static GainDetailRequest newInstance() {
        return new GainDetailRequest();
    }

    public GainDetailRequest setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
        return this;
    }
}
