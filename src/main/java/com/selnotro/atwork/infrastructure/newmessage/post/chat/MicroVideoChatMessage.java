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

    public FileStatus fileStatus;

    /** Percent of the upload done. */
    public transient int progress;
}
