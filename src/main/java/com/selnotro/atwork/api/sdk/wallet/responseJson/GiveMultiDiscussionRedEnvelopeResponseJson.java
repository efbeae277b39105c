/*
 * Gson model for a response whose "result" array holds one entry per red envelope given, each
 * pairing a transaction id with the receiver's domain id and id.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiveMultiDiscussionRedEnvelopeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<RedEnvelopeItem> results;

    public static class RedEnvelopeItem {
        @SerializedName("id")
        public String mTransactionId;

        @SerializedName("receiver")
        public ReceiverInfo receiver;
    }

    public class ReceiverInfo {
        @SerializedName("domain_id")
        public String mDomainId;

        @SerializedName("id")
        public String mReceiverId;
    }
}
