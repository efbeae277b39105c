/*
 * Carries a chat text: its content, whether it mentions everyone or named users, and translation
 * state kept only on this device, because Gson skips transient fields. newSendTextMessage builds
 * an outgoing message from the stored login user and marks it as sending by the sender. isAtMe
 * checks the mention fields against the login user id. The session title and the search string
 * both come from the content, except that a burn message takes its title from the parent.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 文本消息
 */
public class TextChatMessage extends ChatPostMessage {

    @SerializedName("content")
    public String mContent;

    /** 0 plain text, 1 text that mentions users (@). */
    @SerializedName("text_type")
    public int textType;

    /**
     * When true, isAtMe is true for every receiver, whatever mAtUsers holds.
     */
    @SerializedName("at_all")
    public boolean mAtAll;

    /**
     * Named mentions, matched by user id in isAtMe; null when no list was given or setAtUsers got
     * null.
     */
    @SerializedName("at_users")
    public List<UserHandleInfo> mAtUsers;

    /** Translation state, kept on this device only. */
    public transient boolean mTranslateStatusVisible;

    public transient boolean mTranslating;

    public transient String mTranslatedResult;

    /** The language the text was translated into. */
    public transient String mTranslationLanguage;

    /** The login user's text to send; bingFromUserId (a bing's sender, for replies) isn't sent, replies go by to. */
    public static TextChatMessage newSendTextMessage(Context context, String content, String to, String toDomain, ParticipantType toType,
                                                     String orgId, String conversationName, boolean burn, int readTime, int emergencyLevel, String bingFromUserId) {
        TextChatMessage message = new TextChatMessage();
        // Each message gets a new random delivery id, and the send time comes from the device
        // clock.
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        // The sender fields come from the stored login user, so a user must be logged in when this
        // is called.
        message.from = LoginUserInfo.getInstance().getLoginUserId(context);
        message.mFromDomain = LoginUserInfo.getInstance().getLoginUserDomainId(context);
        message.mFromType = ParticipantType.User;
        message.mMyName = LoginUserInfo.getInstance().getLoginUserBasic(context).mName;
        message.to = to;
        message.mToDomain = toDomain;
        message.mToType = toType;
        message.mOrgId = orgId;
        message.mConversationName = conversationName;
        message.mBurn = burn;
        // A negative read time is stored as 0; for example -5 gives 0 and 30 stays 30.
        message.mReadTime = Math.max(readTime, 0);
        // Any level above 0 marks the message urgent and 0 or less does not; for example 2 gives
        // true and 0 gives false.
        message.mEmergency = 0 < emergencyLevel;
        message.mBodyType = "TEXT";
        message.mContent = content;
        // The sender's own copy starts as sending and as fully read on this side.
        message.chatSendType = ChatSendType.SENDER;
        message.chatStatus = ChatStatus.Sending;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        // A burn message keeps its text out of the session list and uses the parent's title
        // instead.
        return isBurn() ? super.getSessionShowTitle() : mContent;
    }

    public void setAtAll(boolean atAll) {
        mAtAll = atAll;
    }

    public void setAtUsers(List<UserHandleInfo> atUsers) {
        // Copying means later changes to the caller's list leave the message unchanged; null stays
        // null.
        mAtUsers = null == atUsers ? null : new ArrayList<>(atUsers); // the caller clears its list after sending
    }

    /** Whether the login user is mentioned, by name or by @all. */
    public boolean isAtMe(Context context) {
        if (mAtAll) {
            return true;
        }
        if (null != mAtUsers) {
            // Compared by exact user id, so a mention whose mUserId is null never matches.
            String me = LoginUserInfo.getInstance().getLoginUserId(context);
            for (UserHandleInfo user : mAtUsers) {
                if (me.equals(user.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTranslateStatusVisible() {
        return mTranslateStatusVisible;
    }

    public boolean isTranslating() {
        return mTranslating;
    }

    public String getTranslatedResult() {
        return mTranslatedResult;
    }

    @Override
    public String getSearchAbleString() {
        // Search matches only the raw content, not a translated result.
        return mContent;
    }
}
