/*
 * Carries a share chat message: a content block (a link, a business card or an organization
 * invite) under the JSON key content, and the type's name under share_type. newSendShareMessage
 * copies an ArticleItem's fields into a new message from the given sender, marked as still
 * sending, with no receiver set. reGenerate then fills the receiver and resets the delivery id,
 * time and send state, so a share can be sent again to another chat.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import android.content.Context;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.io.Serializable;
import java.util.UUID;

/**
 * 分享消息, e.g. an invitation to join an organisation.
 */
public class ShareChatMessage extends ChatPostMessage {

    /**
     * Starts as an empty content so newSendShareMessage can fill it in place without a null check.
     */
    @SerializedName("content")
    public ShareContent mContent = new ShareContent();

    /**
     * What a share message carries: a link, a contact's card, or an invite to an organization.
     */
    public enum ShareType {
        Link, BusinessCard, OrgInviteBody
    }

    /** A ShareType's name. */
    @SerializedName("share_type")
    public String mShareType;

    /**
     * Returns the raw name; nothing here checks it against ShareType.
     */
    public String getShareType() {
        return mShareType;
    }

    public ShareContent getContent() {
        return mContent;
    }

    /** A share of the article, sent by from (its name and avatar as the sender's); reGenerate addresses it. */
    public static ShareChatMessage newSendShareMessage(ArticleItem item, String from, String fromDomain, String myName, String myAvatar,
                                                       ParticipantType fromType, String bodyType, ShareType shareType) {
        // Builds the message from scratch; no receiver, target type or organization is set here.
        ShareChatMessage message = new ShareChatMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = from;
        message.mFromDomain = fromDomain;
        message.mFromType = fromType;
        message.mMyName = myName;
        message.mMyAvatar = myAvatar;
        message.mBodyType = bodyType;
        // Stores the enum's name, e.g. OrgInviteBody for ShareType.OrgInviteBody.
        message.mShareType = shareType.toString();
        // Fills the message's own content object, so the fields below land in what is serialized
        // under content.
        ShareContent content = message.mContent;
        content.title = item.title;
        content.url = item.url;
        content.mCoverUrl = item.mCoverUrl;
        // The article's description wins; only a null description falls back to the summary, so an
        // empty description stays empty.
        content.mDescription = null != item.mDescription ? item.mDescription : item.summary;
        content.mOrgInviterName = item.mOrgInviterName;
        content.mOrgOwner = item.mOrgOwner;
        content.mOrgName = item.mOrgName;
        content.mOrgAvatar = item.mOrgAvatar;
        content.mOrgCode = item.mOrgCode;
        content.mOrgDomainId = item.mOrgDomainId;
        content.mUserId = item.mUserId;
        content.mDomainId = item.mDomainId;
        // Marks the message as outgoing, sending and already read by its own sender.
        message.chatSendType = ChatSendType.SENDER;
        message.chatStatus = ChatStatus.Sending;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    /** Makes the message a new send from from to to (in toDomain), under a new delivery id. */
    public void reGenerate(Context context, String from, String to, String toDomain, ParticipantType fromType, ParticipantType toType,
                           String bodyType, String orgId, ShowListItem conversation, String myName, String myAvatar) {
        // Every send field is overwritten, and a new delivery id and time make it a separate
        // message from any earlier send.
        deliveryId = UUID.randomUUID().toString();
        deliveryTime = System.currentTimeMillis();
        this.from = from;
        // The sender's domain comes from the login user, not from a parameter, although the sender
        // id is passed in.
        mFromDomain = LoginUserInfo.getInstance().getLoginUserDomainId(context);
        mFromType = fromType;
        this.to = to;
        mToDomain = toDomain;
        mToType = toType;
        mBodyType = bodyType;
        mOrgId = orgId;
        // A null conversation leaves the conversation name null.
        mConversationName = null == conversation ? null : conversation.getTitle();
        mMyName = myName;
        mMyAvatar = myAvatar;
        chatSendType = ChatSendType.SENDER;
        chatStatus = ChatStatus.Sending;
        read = ReadStatus.AbsolutelyRead;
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

        @SerializedName("org_avatar")
        public String mOrgAvatar;

        /** A shared link: its title, address and cover. */
        @SerializedName("title")
        public String title;

        @SerializedName("url")
        public String url;

        @SerializedName("cover_url")
        public String mCoverUrl;

        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("org_domain_id")
        public String mOrgDomainId;

        /** The user a business card shows. */
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("domain_id")
        public String mDomainId;
    }
}
