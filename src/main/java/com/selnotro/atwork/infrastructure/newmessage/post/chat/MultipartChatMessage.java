package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.List;

/**
 * 合并转发消息: several chat messages forwarded as one. The list itself lies in a JSON file on the
 * media centre (mFileId); the message carries its title and a short preview.
 */
public class MultipartChatMessage extends ChatPostMessage {

    public enum MultipartType {
        MULTIPART, FAVORITE
    }

    @SerializedName("title")
    public String mTitle;

    @SerializedName("content")
    public String mContent;

    @SerializedName("file_id")
    public String mFileId;

    @SerializedName("participators")
    public List<String> mParticipators;

    @SerializedName("is_from_internal_discussion")
    public boolean mIsFromInternalDiscussion;

    @SerializedName("source_org_code")
    public String mSourceOrgCode;

    @SerializedName("watermark_enable")
    public boolean mWatermarkEnable;

    public transient MultipartType multipartType = MultipartType.MULTIPART;

    public transient List<ChatPostMessage> mMsgList;

    public FileStatus fileStatus;
}
