/*
 * Holds one bing message as it is shown in a room: sender, target, timing, content and receipt
 * sets, plus queries about whether the login user has confirmed it. fromPostMessage fills the
 * message fields from a BingPostMessage, taking text or voice content by subclass. For a
 * discussion target it also takes the org code, falling back to the locally stored discussion when
 * the message has none. fromPostMessage leaves the member, attachment and link lists null and the
 * three receipt sets empty. Two rooms are equal when their mBingId matches.
 */
package com.selnotro.atwork.modules.bing.model;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.DiscussionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 信息查阅对应的聊天记录
 */
public class BingRoom {
    /**
     * Set only for discussion targets, either from the message or from the local discussion.
     */
    public String mOrgCode;

    public SourceType mSourceType;

    /**
     * TEXT or VOICE when built by fromPostMessage; other message subclasses leave it null.
     */
    public BingType mBingType;

    /**
     * 信息查阅的发信id
     */
    public String mFromUserId;


    /**
     * 信息查阅发信人的域名
     */
    public String mFromUserDomain;

    /**
     * 会话ID
     */
    public String mToId;

    public boolean mIsUrgent;

    public boolean mIsFavorite;

    /**
     * 发送信息查阅时间
     */
    public long mDeliveryTime;

    public ReadStatus mReadStatus;

    public BingPostMessage mPostMessage;

    /**
     * 聊天记录的内容
     */
    public String mContent;

    /**
     * 信息查阅的Id
     */
    public String mBingId;

    /**
     * 语音时长
     */
    public int mDuration;

    /**
     * 语音mediaId
     */
    public String mMediaId;

    public List<BingAttachment> mAttachList;

    public List<BingMember> mMemberList;

    public List<BingHyperlink> mLinkList;

    /**
     * fromPostMessage fills it with the same value as mFromUserDomain.
     */
    public String mFromDomain;

    /**
     * 已读回执用户
     */
    public Set<String> mReadUserIds = new HashSet<>();

    /**
     * 拒收回执用户id
     */
    public Set<String> mRefusedUserIds = new HashSet<>();

    /**
     * 未确定的用户id
     */
    public Set<String> mUnconfirmedUserIds = new HashSet<>();

    public String mFromName;

    /**
     * Membership is checked first, so a user who is not a member gets NOT_IN_GROUP even if their
     * id is in mUnconfirmedUserIds; a member counts as confirmed unless their id is listed there.
     */
    public ConfirmStatus getConfirmStatus(Context context) {
        if (!isSelfInGroup(context)) {
            return ConfirmStatus.NOT_IN_GROUP;
        }
        if (mUnconfirmedUserIds.contains(LoginUserInfo.getInstance().getLoginUserId(context))) {
            return ConfirmStatus.NOT_CONFIRMED;
        }

        return ConfirmStatus.CONFIRMED;
    }

    public int getUnconfirmedCount() {
        return mUnconfirmedUserIds.size();
    }

    /**
     * Returns false for a null or empty member list; otherwise it returns true as soon as any
     * member id belongs to the login user.
     */
    public boolean isSelfInGroup(Context context) {
        if (!CollectionUtil.isEmpty(mMemberList)) {
            for (BingMember member: mMemberList) {
                if (User.isLoginUser(context, member.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFromSelf(Context context) {
        return User.isLoginUser(context, mFromUserId);
    }

    /**
     * True for an empty set, so a room whose receipt sets were never filled reads as all
     * confirmed, with no refused and no read users.
     */
    public boolean isAllConfirmed() {
        return mUnconfirmedUserIds.size() == 0;
    }

    public boolean hasRefusedUsers() {
        return mRefusedUserIds.size() > 0;
    }

    public boolean hasReadUsers() {
        return mReadUserIds.size() > 0;
    }

    /**
     * Text and voice messages supply content; any other subclass gets only the shared fields.
     * Example: a voice message sets mBingType to VOICE and copies its duration and media id,
     * leaving mContent null.
     */
    public static BingRoom fromPostMessage(BingPostMessage bingPostMessage) {
        BingRoom bingRoom = new BingRoom();

        if (bingPostMessage instanceof BingTextMessage) {
            BingTextMessage message = (BingTextMessage) bingPostMessage;
            bingRoom.mBingType = BingType.TEXT;
            bingRoom.mContent = message.mContent;

        } else if (bingPostMessage instanceof BingVoiceMessage) {
            BingVoiceMessage message = (BingVoiceMessage) bingPostMessage;
            bingRoom.mBingType = BingType.VOICE;
            bingRoom.mDuration = message.mDuration;
            bingRoom.mMediaId = message.mMediaId;
        }
        bingRoom.mPostMessage = bingPostMessage;
        bingRoom.mReadStatus = bingPostMessage.read;
        bingRoom.mBingId = bingPostMessage.mBingId;
        bingRoom.mFromDomain = bingPostMessage.mFromDomain;

        // Only discussion targets keep the target id and org code; user targets leave mToId and
        // mOrgCode null.
        if (ParticipantType.Discussion == bingPostMessage.mToType) {
            bingRoom.mSourceType = SourceType.DISCUSSION;
            bingRoom.mToId = bingPostMessage.to;
            bingRoom.mOrgCode = bingPostMessage.mOrgCode;

            // orgCode 为空时，从本地群组数据中取值
            if (StringUtils.isEmpty(bingRoom.mOrgCode) && !StringUtils.isEmpty(bingPostMessage.mMyNameInDiscussion)) {
                // The local lookup runs only when the message carries the user's name in the
                // discussion; if no discussion is stored, mOrgCode stays empty.
                Discussion discussion = DiscussionManager.getInstance().loadDiscussion(AtworkApplication.baseContext, bingPostMessage.getDiscussionId(), false);
                if (null != discussion) {
                    bingRoom.mOrgCode = discussion.mOrgId;
                }
            }


        } else {
            bingRoom.mSourceType = SourceType.USER;
        }
        bingRoom.mDeliveryTime = bingPostMessage.deliveryTime;
        bingRoom.mFromUserId = bingPostMessage.from;
        bingRoom.mFromUserDomain = bingPostMessage.mFromDomain;

        return bingRoom;
    }


    /**
     * Applies the same rule and gives the same result as getConfirmStatus.
     */
    public ConfirmStatus getConfirmState(Context context) {
        if(!isSelfInGroup(context)){
            return ConfirmStatus.NOT_IN_GROUP;
        }

        if(mUnconfirmedUserIds.contains(LoginUserInfo.getInstance().getLoginUserId(context))){
            return ConfirmStatus.NOT_CONFIRMED;
        }
        return ConfirmStatus.CONFIRMED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BingRoom room = (BingRoom) o;

        // Identity rests on mBingId alone, so two rooms built from the same message are equal
        // whatever their receipt sets hold; hashCode uses the same field to stay consistent.
        return mBingId.equals(room.mBingId);

    }

    @Override
    public int hashCode() {
        return mBingId.hashCode();
    }

    public enum ConfirmStatus {
        CONFIRMED,
        NOT_CONFIRMED,
        NOT_IN_GROUP
    }
}
