package com.selnotro.atwork.infrastructure.newmessage;

import com.google.gson.annotations.SerializedName;

/**
 * 回执: tells that receiveFrom has received (or read) a message.
 */
public class ReceiptMessage extends PostTypeMessage {

    /**
     * The message the receipt is for.
     */
    @SerializedName("msg_id")
    public String msgId;

    @SerializedName("receive_from")
    public String receiveFrom;

    /**
     * The session the message belongs to.
     */
    @SerializedName("session_identifier")
    public String sessionIdentifier;

    /**
     * When it was received (epoch millis).
     */
    @SerializedName("timestamp")
    public long timestamp;
}
