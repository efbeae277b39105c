/*
 * A notice that the unclaimed rest of an envelope went back to its giver, naming the transaction,
 * the discussion and the amount.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

/**
 * 红包退回通知: an expired envelope's rest went back to its giver.
 */
public class RedEnvelopeRollbackNotifyMessage extends NotifyPostMessage {

    @SerializedName("transaction_id")
    public String mTransactionId;

    /**
     * Read from the payload key amount.
     */
    @SerializedName("amount")
    public long mRollbackMoney;

    @SerializedName("discussion_id")
    public String mDiscussionId;
}
