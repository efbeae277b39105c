package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 文件消息
 */
public class FileTransferChatMessage extends ChatPostMessage {

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("name")
    public String name;

    /**
     * Bytes.
     */
    @SerializedName("size")
    public long size;

    /**
     * Where the file lies locally; empty until sent from or downloaded to this device.
     */
    public String filePath;

    public FileStatus fileStatus;
}
