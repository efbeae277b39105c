package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.io.Serializable;

/**
 * 分享消息, e.g. an invitation to join an organisation.
 */
public class ShareChatMessage extends ChatPostMessage {

    @SerializedName("content")
    public ShareContent mContent = new ShareContent();

    public ShareContent getContent() {
        return mContent;
    }

    /**
     * 分享的内容
     */
    public static class ShareContent implements Serializable {

        @SerializedName("org_inviter_name")
        public String mOrgInviterName;

        @SerializedName("org_owner")
        public String mOrgOwner;

        @SerializedName("org_name")
        public String mOrgName;

        @SerializedName("description")
        public String mDescription;
    }
}
