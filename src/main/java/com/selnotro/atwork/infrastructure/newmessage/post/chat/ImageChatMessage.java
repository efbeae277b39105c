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

    /** The picture's size in bytes and pixels, and its mime type; -1 while not known. */
    @SerializedName("info")
    public ImageInfo info = new ImageInfo();

    public static class ImageInfo implements java.io.Serializable {
        @SerializedName("size")
        public long size = -1;

        @SerializedName("width")
        public int width = -1;

        @SerializedName("height")
        public int height = -1;

        @SerializedName("type")
        public String type;
    }

    /** The media id of the full picture, when it was sent in full. */
    @SerializedName("full_media_id")
    public String fullMediaId;

    public FileStatus fileStatus = FileStatus.NOT_DOWNLOAD;

    /** Percent of the upload done. */
    public transient int progress;

    /** The image is an animated GIF. */
    @SerializedName("is_gif")
    public boolean isGif;

    /** A picture of fromUser's to send, by its thumbnail; bingFromUserId (the bing's sender) isn't sent, replies go by to. */
    public static ImageChatMessage newSendImageMessage(android.content.Context context, byte[] thumbnail, com.selnotro.atwork.infrastructure.model.user.User fromUser, String to,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain, boolean isGif, String bodyType,
                                                       String orgId, String conversationName, boolean burn, int readTime, int emergencyLevel, String bingFromUserId) {
        ImageChatMessage message = new ImageChatMessage();
        message.initSend(fromUser, to, com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User, toType, toDomain, bodyType, orgId, conversationName, burn, readTime, emergencyLevel);
        message.thumbnails = thumbnail;
        message.isGif = isGif;
        return message;
    }

    public boolean isFullMode() {
        return mFullMode;
    }

    /** Sent with its full-size original. */
    public boolean hasFullImg() {
        return mFullMode || (null != fullMediaId && !fullMediaId.isEmpty());
    }

    /** The full-size original is on this device. */
    public boolean isFullImgExist() {
        return null != fullImgPath && new java.io.File(fullImgPath).exists();
    }
}
