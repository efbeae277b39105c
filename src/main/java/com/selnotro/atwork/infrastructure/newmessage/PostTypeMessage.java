package com.selnotro.atwork.infrastructure.newmessage;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * 投递类消息: a message delivered from one participant to another. Two messages with the same
 * delivery id are the same message.
 */
public class PostTypeMessage extends HasBodyMessage {

    /**
     * The kind of post ("CHAT", "ACK" ...) by which the receiver reads the body; set from the class.
     */
    @SerializedName("type")
    public String mPostType = JsonUtil.getPostType(getClass());

    @SerializedName("delivery_id")
    public String deliveryId;

    /**
     * Epoch millis.
     */
    @SerializedName("delivery_time")
    public long deliveryTime;

    @SerializedName("from")
    public String from;

    @SerializedName("from_domain")
    public String mFromDomain;

    @SerializedName("from_type")
    public ParticipantType mFromType;

    @SerializedName("to")
    public String to;

    @SerializedName("to_domain")
    public String mToDomain;

    @SerializedName("to_type")
    public ParticipantType mToType;

    /** A reply to a bing: a message sent to the bing itself. */
    public boolean isBingReplyType() {
        return ParticipantType.Bing == mToType;
    }

    /** Whether the post went out: kept on this device. */
    public ChatStatus chatStatus = ChatStatus.Not_Send;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PostTypeMessage that = (PostTypeMessage) o;
        return null != deliveryId && deliveryId.equals(that.deliveryId);
    }

    @Override
    public int hashCode() {
        return null == deliveryId ? 0 : deliveryId.hashCode();
    }
}
