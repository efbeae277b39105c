/*
 * Carries a red envelope given into a chat, with its transaction id, remark, splitting rule, and
 * display name and avatar. It answers RedEnvelopeInfo from its own fields: the sender from from
 * and mFromDomain, the receiver from to, and the grabbed amount from mGrabbedMoney. The update
 * methods change only the local marks for money grabbed, snapped up and expired. The builder fills
 * addressing and content, then build stamps a new delivery id, the time and the login user as
 * sender.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.UUID;

/**
 * 红包消息: an envelope given into a chat, by its transaction id. The grabbed cents and the
 * snapped-up and expired marks are the login user's local view of it.
 */
public class RedEnvelopeChatMessage extends ChatPostMessage implements RedEnvelopeInfo, Cloneable {

    @SerializedName("transaction_id")
    public String mTransactionId;

    @SerializedName("remark")
    public String mRemark;

    @SerializedName("rule")
    public RedEnvelopeRule mRedEnvelopeRule;

    @SerializedName("grabbed_money")
    public long mGrabbedMoney;

    @SerializedName("snapped_up")
    public boolean mSnappedUp;

    @SerializedName("expired")
    public boolean mRedEnvelopeExpired;

    @SerializedName("display_name")
    public String mDisplayName;

    @SerializedName("display_avatar")
    public String mDisplayAvatar;

    /**
     * True only for a chat sent to a single user; a discussion or any other target type gives
     * false.
     */
    public boolean isFromUserChat() {
        return ParticipantType.User == mToType;
    }

    @Override
    public boolean isFromDiscussionChat() {
        return ParticipantType.Discussion == mToType;
    }

    /**
     * Replaces the amount rather than adding to it; the value is kept as given.
     */
    public void updateGrabbedMoney(long grabbedMoney) {
        mGrabbedMoney = grabbedMoney;
    }

    /**
     * Both marks only go from false to true here; nothing in this class clears them.
     */
    public void updateSnappedUpStatus() {
        mSnappedUp = true;
    }

    public void updateRedEnvelopeExpiredStatus() {
        mRedEnvelopeExpired = true;
    }

    /**
     * A shallow copy from Object.clone: the copy shares the rule object and other references with
     * the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getSenderId() {
        return from;
    }

    @Override
    public String getSenderDomainId() {
        return mFromDomain;
    }

    @Override
    public String getReceiverId() {
        return to;
    }

    @Override
    public String getRemark() {
        return mRemark;
    }

    @Override
    public RedEnvelopeRule getRedEnvelopeRule() {
        return mRedEnvelopeRule;
    }

    /**
     * Returns the stored amount; the context is not used.
     */
    @Override
    public long getGrabbedMoney(Context context) {
        return mGrabbedMoney;
    }

    /**
     * Builds an envelope message from the login user to a user or a discussion.
     */
    public static class RedEnvelopeChatMessageBuilder {
        private Context context;
        /**
         * The builder owns one message and returns that same object from every build call, so a
         * builder used twice hands out one message twice.
         */
        private final RedEnvelopeChatMessage message = new RedEnvelopeChatMessage();

        public RedEnvelopeChatMessageBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setToId(String toId) {
            message.to = toId;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setToDomainId(String toDomainId) {
            message.mToDomain = toDomainId;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setParticipantType(ParticipantType type) {
            message.mToType = type;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setRemark(String remark) {
            message.mRemark = remark;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setRedEnvelopeRule(RedEnvelopeRule rule) {
            message.mRedEnvelopeRule = rule;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setTransactionId(String transactionId) {
            message.mTransactionId = transactionId;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setDisplayName(String displayName) {
            message.mDisplayName = displayName;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setDisplayAvatar(String displayAvatar) {
            message.mDisplayAvatar = displayAvatar;
            return this;
        }

        public RedEnvelopeChatMessageBuilder setOrgId(String orgId) {
            message.mOrgId = orgId;
            return this;
        }

        public RedEnvelopeChatMessage build() {
            // Needs setContext called first, because the login user's basic info is looked up with
            // that context; the sender's id, domain and name come from it.
            BasicUserInfo me = LoginUserInfo.getInstance().getLoginUserBasic(context);
            // A random UUID gives each built message its own delivery id.
            message.deliveryId = UUID.randomUUID().toString();
            message.deliveryTime = System.currentTimeMillis();
            message.from = me.mUserId;
            message.mFromDomain = me.mDomainId;
            message.mMyName = me.mName;
            message.mBodyType = "RED_ENVELOPE";
            return message;
        }
    }
}
