/*
 * Gson model for a red envelope send response, reading the transaction id from the "id" key of the
 * nested "result" object.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class GiveRedEnvelopeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public RedEnvelopeResult result;

    public static class RedEnvelopeResult {
        @SerializedName("id")
        public String mTransactionId;
    }
}
