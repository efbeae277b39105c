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

    public FileStatus fileStatus = FileStatus.NOT_DOWNLOAD;

    @SerializedName("file_type")
    public com.selnotro.atwork.infrastructure.model.file.FileData.FileType fileType = com.selnotro.atwork.infrastructure.model.file.FileData.FileType.File_Unknown;

    /** When the shared file expires on the server (epoch millis); 0 for never. */
    @SerializedName("expired_time")
    public long expiredTime;

    /** Percent of the upload or download done. */
    public transient int progress;

    /** Where a download already running for the message writes, before it is moved to filePath. */
    public transient String tmpDownloadPath;

    /** The file of fileData, sent by fromUser; one that has a media id already is sent without upload. */
    public static FileTransferChatMessage newFileTransferChatMessage(com.selnotro.atwork.infrastructure.model.file.FileData fileData, com.selnotro.atwork.infrastructure.model.user.User fromUser,
                                                                     String to, com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType fromType,
                                                                     com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain, String bodyType,
                                                                     String orgId, String conversationName, long expiredTime, String bingFromUserId) {
        FileTransferChatMessage message = new FileTransferChatMessage();
        message.initSend(fromUser, to, fromType, toType, toDomain, bodyType, orgId, conversationName, false, -1, -1);
        message.name = fileData.title;
        message.size = fileData.size;
        message.filePath = fileData.filePath;
        message.fileType = fileData.fileType;
        message.mediaId = fileData.mediaId;
        message.expiredTime = Math.max(expiredTime, 0);
        message.fileStatus = FileStatus.SENDING;
        return message;
    }

    /** A message of the file shown (a bing attachment), e.g. to forward it. */
    public static FileTransferChatMessage getFileTransferChatMessageFromFileStatusInfo(com.selnotro.atwork.infrastructure.model.file.FileStatusInfo info) {
        FileTransferChatMessage message = new FileTransferChatMessage();
        message.deliveryId = java.util.UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.mBodyType = "FILE";
        message.mediaId = info.getMediaId();
        message.name = info.getName();
        message.size = info.getSize();
        message.filePath = info.getPath();
        message.fileType = info.getFileType();
        message.fileStatus = info.getFileStatus();
        return message;
    }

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

    /** Whether the message is of a one-to-one chat with a user (where download receipts go). */
    public boolean isLegalP2pUserChat(android.content.Context context) {
        return com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User == mToType;
    }

    /** Whether the merged forward the message is shown in came in a one-to-one chat with a user. */
    public boolean isParentLegalP2pUserChat(android.content.Context context) {
        return null != parentMultipartChatMessage && com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User == parentMultipartChatMessage.mToType;
    }

    /** "[Attachment] name": the kind, then the file's name. */
    @Override
    public String getSessionShowTitle() {
        return isBurn() || null == name ? super.getSessionShowTitle() : super.getSessionShowTitle() + " " + name;
    }
}
