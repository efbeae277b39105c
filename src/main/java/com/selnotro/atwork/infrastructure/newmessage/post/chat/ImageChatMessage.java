package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 图片消息
 */
public class ImageChatMessage extends ChatPostMessage {

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("thumbnail")
    public byte[] thumbnails;

    /**
     * 原图: the full picture was sent, kept at fullImgPath.
     */
    @SerializedName("is_full_img")
    public boolean mFullMode;

    public String fullImgPath;

    public boolean isFullMode() {
        return mFullMode;
    }
}
