package com.selnotro.atwork.infrastructure.newmessage.post.ack;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.ArrayList;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

/**
 * 消息确认: the server acknowledges messages of the login user.
 */
public class AckPostMessage extends PostTypeMessage {

    public enum AckType {
        /** The IM server took the posts of ackIds and passed them on. */
        SERVER,
        /** The user read the messages of ackIds. */
        READ,
        /** The messages of ackIds are removed (burnt) on the user's devices. */
        REMOVE
    }

    @SerializedName("ack_type")
    public AckType type = AckType.SERVER;

    @SerializedName("ack_ids")
    public List<String> ackIds = new ArrayList<>();

    /** For acks within a bing: the bing's id. */
    @SerializedName("bing_from")
    public String bingFrom;

    /**
     * A READ ack of the messages ackIds, from the reader to their sender; readTime is when they
     * were read (0: now), bingFrom the bing they belong to (null outside bings).
     */
    public static AckPostMessage createReadAckPostMessage(List<String> ackIds, String from, ParticipantType fromType, String fromDomain,
                                                          String to, ParticipantType toType, String toDomain, long readTime, String bingFrom) {
        AckPostMessage ack = new AckPostMessage();
        ack.deliveryId = java.util.UUID.randomUUID().toString();
        ack.deliveryTime = 0 < readTime ? readTime : System.currentTimeMillis();
        ack.type = AckType.READ;
        ack.ackIds = new ArrayList<>(ackIds);
        ack.from = from;
        ack.mFromType = fromType;
        ack.mFromDomain = fromDomain;
        ack.to = to;
        ack.mToType = toType;
        ack.mToDomain = toDomain;
        ack.bingFrom = bingFrom;
        return ack;
    }

    public boolean isFromBing() {
        return null != bingFrom && !bingFrom.isEmpty();
    }
}
