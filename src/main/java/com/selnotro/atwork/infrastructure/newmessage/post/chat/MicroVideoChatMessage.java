/*
 * Carries a short video chat message: the video's media id, a small first-frame thumbnail and its
 * transfer state. newSendMicroVideoMessage builds an outgoing one through initSend with body type
 * MICRO_VIDEO and marks it SENDING. Progress is transient, so it is not serialized.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 小视频消息
 */
public class MicroVideoChatMessage extends ChatPostMessage {

    @SerializedName("media_id")
    public String mediaId;

    /** The first frame, small. */
    @SerializedName("thumbnail")
    public byte[] thumbnails;

    /**
     * Has no default, so a received message keeps it null until set, while one built for sending
     * starts at SENDING.
     */
    public FileStatus fileStatus;

    /** Percent of the upload done. */
    public transient int progress;

    /** A micro-video of fromUser's to send, by its first frame. */
    public static MicroVideoChatMessage newSendMicroVideoMessage(byte[] thumbnail, com.selnotro.atwork.infrastructure.model.user.User fromUser, String to,
                                                                 com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain,
                                                                 String orgId, String conversationName, boolean burn, int readTime, int emergencyLevel) {
        MicroVideoChatMessage message = new MicroVideoChatMessage();
        // The sender type is always User here, whatever the target type.
        message.initSend(fromUser, to, com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User, toType, toDomain, "MICRO_VIDEO", orgId, conversationName, burn, readTime, emergencyLevel);
        message.thumbnails = thumbnail;
        message.fileStatus = FileStatus.SENDING;
        return message;
    }
}
