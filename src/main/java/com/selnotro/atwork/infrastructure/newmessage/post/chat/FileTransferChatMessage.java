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

    /**
     * A GIF picture, by the file's extension.
     */
    public boolean isGifType() {
        return hasExtension("gif");
    }

    /**
     * A still picture (JPEG, PNG, BMP or WebP), by the file's extension.
     */
    public boolean isStaticImgType() {
        return hasExtension("jpg", "jpeg", "png", "bmp", "webp");
    }

    private boolean hasExtension(String... extensions) {
        if (null == name) {
            return false;
        }
        String lowerName = name.toLowerCase(java.util.Locale.US);
        for (String extension : extensions) {
            if (lowerName.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
