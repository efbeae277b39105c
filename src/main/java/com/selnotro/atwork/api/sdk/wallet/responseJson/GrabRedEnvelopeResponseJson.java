/*
 * Gson model for a grab response whose nested result object carries the grabbed amount as a long.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class GrabRedEnvelopeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public GrabResult result;

    public class GrabResult {
        /**
         * A missing "amount" key leaves this at 0.
         */
        @SerializedName("amount")
        public long amount;
    }
}
