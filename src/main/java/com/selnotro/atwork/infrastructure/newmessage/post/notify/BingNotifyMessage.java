package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

/**
 * 必应通知: a receiver did something to a bing, e.g. confirmed (COMPLETED) it.
 */
public class BingNotifyMessage extends NotifyPostMessage {

    public static final String FROM = "BING";

    public enum Operation {
        COMPLETED, STICK, UN_STICK, UNKNOWN
    }

    @SerializedName("ops")
    public Operation mOperation = Operation.UNKNOWN;

    @SerializedName("bing_id")
    public String mBingId;

    /** The user who did it. */
    @SerializedName("operator")
    public String mOperator;
}
