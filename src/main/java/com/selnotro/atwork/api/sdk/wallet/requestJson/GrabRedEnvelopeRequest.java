/*
 * The body for grabbing an envelope, built with a Builder whose setters all fill one shared
 * request instance.
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * Grabs an envelope: its transaction id and the chat it was given into.
 */
public class GrabRedEnvelopeRequest {

    /**
     * transient keeps the id out of the JSON body; WalletApi puts it into the grab path instead.
     */
    public transient String mTransactionId;

    @SerializedName("to")
    public String mTo;

    @SerializedName("to_type")
    public String mToType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final GrabRedEnvelopeRequest request = new GrabRedEnvelopeRequest();

        public Builder setTransactionId(String transactionId) {
            request.mTransactionId = transactionId;
            return this;
        }

        public Builder setTo(String to) {
            request.mTo = to;
            return this;
        }

        public Builder setToType(String toType) {
            request.mToType = toType;
            return this;
        }

        /**
         * Returns the same instance every time, so a setter called after build also changes a
         * request already built.
         */
        public GrabRedEnvelopeRequest build() {
            return request;
        }
    }
}
