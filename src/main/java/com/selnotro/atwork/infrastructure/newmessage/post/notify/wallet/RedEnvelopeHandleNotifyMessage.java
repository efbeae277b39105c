package com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

/**
 * 红包领取通知: someone (the operator) grabbed an envelope that "from" gave into a chat.
 */
public class RedEnvelopeHandleNotifyMessage extends NotifyPostMessage {

    @SerializedName("transaction_id")
    public String mTransactionId;

    @SerializedName("operator_id")
    public String mOperatorId;

    @SerializedName("operator_domain_id")
    public String mOperatorDomain;

    @SerializedName("discussion_id")
    public String mDiscussionId;
}
