/*
 * Turns discussion change notifications into updates of the database, the in-memory discussion
 * cache and the session list, plus system tip messages. A single notification enters
 * onDiscussionNotify, which works under one lock per discussion id. If the change was made by the
 * login user on this device, only a tip is written. Otherwise the operation picks a handler that
 * changes local state and returns a tip, which is then dispatched. Batches for one discussion go
 * through onDiscussionMessages, or through onDiscussionRemovals, which acts only on the last
 * notification. All tip text is built from the name helpers near the end, which show the login
 * user as a localised "you".
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.data.cache.DiscussionCacheManager;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionType;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.DiscussionNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.DiscussionHelper;
import com.selnotro.atwork.modules.chat.helper.SystemMessageFactory;
import com.selnotro.atwork.utils.SystemMessageDispatcher;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.dao.DiscussionDbService;
import com.velbevan.db.service.dao.DiscussionMemberDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton. Its only mutable state is the per-discussion lock map; all other state
 * lives in the DAO, cache and session singletons it calls.
 */
public class DiscussionNotifyManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DiscussionNotifyManager instance = new DiscussionNotifyManager();
    /**
     * Maps a discussion id (message.to) to the monitor that serialises notifications for that
     * discussion. getSyncLock fills it lazily.
     */
    private HashMap<String, Object> syncLocks = new HashMap<String, Object>();

    private DiscussionNotifyManager() {

    }

    /**
     * Returns the eagerly created instance; there is no other way to get one because the
     * constructor is private.
     */
    public static DiscussionNotifyManager getInstance() {
        return instance;
    }

    /**
     * Handles one live notification. It first checks whether the login user made the change on
     * this device. If not, it optionally refreshes the discussion, runs the handler for the
     * operation, and finally dispatches the tip that handler returned.
     */
    public void onDiscussionNotify(DiscussionNotifyMessage message) {
        // Two notifications for the same discussion run one after the other, so cache and database
        // updates for it do not interleave. Notifications for different discussions do not block
        // each other.
        synchronized (getSyncLock(message)) {
            Context context = AtworkApplication.baseContext;
            // The login user is used both for the self-operation checks and as the recipient of
            // every tip built below.
            BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
            String discussionId = message.to;

            /* 自己操作 */
            if (isSelfOperation(message, loginUser.mUserId)) {
                // Self-operations made on this device only get a tip here; no refresh, database or
                // cache change is done for them in this method.
                sendNotifyMessage(context, message);
                return;
            }

            /* 其他设备或他人的操作 */
            DiscussionNotifyMessage.GroupOperation operation = message.mOperation;
            // UNKNOWN.equals(null) is false, so a null operation still reaches the second test and
            // is dropped.
            if (DiscussionNotifyMessage.GroupOperation.UNKNOWN.equals(operation) || message.mOperation == null) {
                return;
            }

            // Runs before the handler so handlers that read the discussion back see the refreshed
            // copy.
            if (message.mOperation.isNeedRefreshGroup()) {
                refreshDiscussion(context, discussionId);
            }

            SystemChatMessage tipMessage = null;

            // 发送系统消息
            if (DiscussionNotifyMessage.GroupOperation.NAME_CHANGED.equals(operation)) {
                tipMessage = handleNameChanged(context, discussionId, message, loginUser);
            } else if (DiscussionNotifyMessage.GroupOperation.AVATAR_CHANGED.equals(operation)) {
                handleAvatarChanged(discussionId, message);
            } else if (DiscussionNotifyMessage.GroupOperation.DISMISSED.equals(operation)) {
                handleDismissed(message);
            } else if (DiscussionNotifyMessage.GroupOperation.CREATED.equals(operation)) {
                tipMessage = handleCreated(context, discussionId, message);
            } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_JOINED.equals(operation)) {
                tipMessage = handleMemberJoined(context, discussionId, message, loginUser);
            } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_INVITED.equals(operation)) {
                tipMessage = handleMemberInvited(context, discussionId, message, loginUser);
            } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_KICKED.equals(operation)) {
                tipMessage = handleMemberKicked(context, discussionId, message, loginUser);
            } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_LEAVED.equals(operation)) {
                tipMessage = handleMemberLeaved(context, discussionId, loginUser, message);
            } else if (DiscussionNotifyMessage.GroupOperation.TRANSFER.equals(operation)) {
                tipMessage = handleTransferOwner(context, discussionId, message);
            } else if (DiscussionNotifyMessage.GroupOperation.OWNER.equals(operation)) {
                tipMessage = handleOwnerChange(context, discussionId, message);
            }

            // Every handler that returns a tip has already added it to the session with
            // addMessageOnce; this step only dispatches it.
            if (null != tipMessage) {
                SystemMessageDispatcher.dispatch(context, tipMessage);
            }
        }
    }

    /**
     * The method-level lock on the manager makes the check-then-put atomic. Without it, two
     * threads could each install a different lock object for the same discussion id and lose
     * mutual exclusion. A null id is a valid HashMap key, so all such messages share one lock.
     */
    private synchronized Object getSyncLock(DiscussionNotifyMessage message) {
        if (!syncLocks.containsKey(message.to)) {
            syncLocks.put(message.to, new Object());
        }

        return syncLocks.get(message.to);
    }

    /**
     * Applies the "owner" field of moreInfo. When an owner parses, the tip is stored in the
     * session and also returned so the caller dispatches it.
     */
    private SystemChatMessage handleOwnerChange(Context context, String discussionId, DiscussionNotifyMessage message) {
        SystemChatMessage ownerTip = handleOwnerField(context, discussionId, message);
        if (null != ownerTip) {
            SessionManager.getInstance().addMessageOnce(ownerTip, true);
        }

        return ownerTip;
    }

    /**
     * Applies the "new_owner" field. The owner is saved to the database whenever it parses, but a
     * tip is only produced when the login user is the new owner.
     */
    private SystemChatMessage handleTransferOwner(Context context, String discussionId, DiscussionNotifyMessage message) {
        SystemChatMessage ownerTip = handleNewOwner(context, discussionId, message);
        if (null != ownerTip) {
            SessionManager.getInstance().addMessageOnce(ownerTip, true);
        }

        return ownerTip;
    }

    /**
     * A leave by the login user removes the discussion locally. A leave by anyone else removes
     * just that member and yields a tip only for the owner.
     */
    private SystemChatMessage handleMemberLeaved(Context context, String discussionId, BasicUserInfo loginUser, DiscussionNotifyMessage message) {
        SystemChatMessage tipMessage = null;

        // Self-leaves made on this device already returned through isSelfOperation, so this branch
        // handles a leave by the login user that was not caught there, such as one from another
        // device.
        if (loginUser.mUserId.equals(message.mOperator.mUserId)) {
            DiscussionCacheManager.getInstance().removeDiscussion(discussionId);
            SessionManager.getInstance().removeSessionAsync(discussionId);
            DiscussionHelper.onExitDiscussion(discussionId);

        } else {
            // The tip goes through buildTipText, so it is also suppressed when the quit-tip
            // setting is off.
            if (isLoginUserOwner(message)) {
                String tipText = buildTipText(context, message);
                if (!StringUtils.isEmpty(tipText)) {
                    tipMessage = SystemMessageFactory.newSystemMessage(tipText, loginUser.mUserId, message);
                    SessionManager.getInstance().addMessageOnce(tipMessage, true);
                }

            }

            // The order matters here. The member row goes first, then the owner is cleared if the
            // leaver owned the discussion. Then the cached copy is dropped, and finally any owner
            // carried by the message is written. If the message names a new owner, that owner
            // therefore overwrites the null set just above.
            DiscussionMemberDao.getInstance().deleteMember(discussionId, message.mOperator.mUserId);

            // Looked up after the member row is deleted but before the cache entry is removed, so
            // this may still return the cached copy.
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(context, discussionId);
            if (null != discussion && discussion.isOwner(message.mOperator.mUserId)) {
                DiscussionDbService.getInstance().updateOwner(discussion.mDiscussionId, null);
            }

            DiscussionCache.getInstance().removeDiscussionCache(discussionId);

            saveDiscussionOwner(context, discussionId, message);

        }

        return tipMessage;
    }

    /**
     * When the login user is among the kicked members, the discussion and its session are dropped
     * and listeners are told. Otherwise each kicked member is deleted, and the owner alone sees
     * the tip, which may be null.
     */
    @Nullable
    private SystemChatMessage handleMemberKicked(Context context, String discussionId, DiscussionNotifyMessage message, BasicUserInfo loginUser) {
        SystemChatMessage tipMessage = null;
        if (isMember(message.mMembers, loginUser.mUserId)) {
            DiscussionCacheManager.getInstance().removeDiscussion(discussionId);
            SessionManager.getInstance().removeSessionAsync(discussionId);
            DiscussionHelper.onExitDiscussion(discussionId);
            DiscussionHelper.notifyRemoved(message, true);

        } else {
            if (isLoginUserOwner(message)) {
                tipMessage = buildKickTip(context, message);
                if (null != tipMessage) {
                    SessionManager.getInstance().addMessageOnce(tipMessage, true);
                }
            }
            // Iterates over message.mMembers, which must be non-null here. isMember above already
            // iterated over the same list.
            for (DiscussionMember member: message.mMembers) {
                DiscussionMemberDao.getInstance().deleteMember(discussionId, member.mUserId);
            }

            // Drops the cached discussion so the next read rebuilds it without the deleted
            // members.
            DiscussionCache.getInstance().removeDiscussionCache(discussionId);
        }

        return tipMessage;
    }

    /**
     * Prefers the owner carried in the message when isOwnerLegal says it is usable. Otherwise it
     * falls back to the locally stored discussion, and returns false if that is missing.
     */
    private boolean isLoginUserOwner(DiscussionNotifyMessage message) {
        Context context = AtworkApplication.baseContext;

        if (message.isOwnerLegal()) {
            return message.isYouOwner(context);
        } else {
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(context, message.getDiscussionId());
            if (null != discussion && discussion.isOwner(LoginUserInfo.getInstance().getLoginUserId(context))) {
                return true;
            }
        }

        return false;
    }

    /**
     * The tip is always built and stored, before any state change. If the login user is among the
     * invitees, the full discussion is fetched and all its members are synced. Otherwise only the
     * invitees are saved and the cached discussion is invalidated.
     */
    private SystemChatMessage handleMemberInvited(Context context, String discussionId, DiscussionNotifyMessage message, BasicUserInfo loginUser) {
        SystemChatMessage tipMessage = buildInviteTip(context, message);
        SessionManager.getInstance().addMessageOnce(tipMessage, true);
        // 判定自己是否在这个群中
        if (isMember(message.mMembers, loginUser.mUserId)) {
            Discussion discussion = DiscussionManager.getInstance().refreshDiscussion(context, discussionId);
            if (discussion != null) {
                notifyMembersChanged(context, discussionId, discussion.mMemberList);
            }

        } else {
            DiscussionMemberDao.getInstance().saveMembers(message.mMembers);
            notifyMembersChanged(context, discussionId, message.mMembers);
            DiscussionCache.getInstance().removeDiscussionCache(discussionId);
        }

        return tipMessage;
    }

    /**
     * Same flow as handleMemberInvited, differing only in the tip text, which may name the
     * operator who added the members.
     */
    private SystemChatMessage handleMemberJoined(Context context, String discussionId, DiscussionNotifyMessage message, BasicUserInfo loginUser) {

        SystemChatMessage tipMessage = buildJoinTip(context, message);
        SessionManager.getInstance().addMessageOnce(tipMessage, true);
        // 判定自己是否在这个讨论组中
        if (isMember(message.mMembers, loginUser.mUserId)) {
            Discussion discussion = DiscussionManager.getInstance().refreshDiscussion(context, discussionId);
            if (discussion != null) {
                notifyMembersChanged(context, discussionId, discussion.mMemberList);
            }
        } else {
            DiscussionMemberDao.getInstance().saveMembers(message.mMembers);
            notifyMembersChanged(context, discussionId, message.mMembers);
            DiscussionCache.getInstance().removeDiscussionCache(discussionId);
        }
        return tipMessage;
    }

    /**
     * Refreshes the discussion first, so notifyMembersChanged can read its internal flag and org
     * id. It then preloads the members listed in the message.
     */
    private SystemChatMessage handleCreated(Context context, String discussionId, DiscussionNotifyMessage message) {
        DiscussionManager.getInstance().refreshDiscussion(context, discussionId);
        notifyMembersChanged(context, discussionId, message.mMembers);

        // 系统类型的讨论组成员为空时，不显示提示消息
        SystemChatMessage tipMessage = null;
        // Example: a SYSTEM discussion with an empty member list returns null. A SYSTEM discussion
        // with members, or any other type even with no members, gets a tip built from
        // joinMemberNames.
        if (!(DiscussionType.SYSTEM.equals(message.mType)
                && CollectionUtil.isEmpty(message.mMembers))) {
            tipMessage = buildCreateTip(context, message);
            SessionManager.getInstance().addMessageOnce(tipMessage, true);
        }

        return tipMessage;
    }

    /**
     * Always removes the discussion and its session, and never returns a tip. The helper callbacks
     * are skipped when this device dismissed the discussion itself.
     */
    private void handleDismissed(DiscussionNotifyMessage message) {
        DiscussionCacheManager.getInstance().removeDiscussion(message.getDiscussionId());
        SessionManager.getInstance().removeSessionAsync(message.getDiscussionId());

        if (!message.isFromSelfFromThisDevice(AtworkApplication.baseContext)) {
            DiscussionHelper.onDiscussionDismissed(message.getDiscussionId());
            DiscussionHelper.notifyRemoved(message, true);
        }
    }

    /**
     * Takes the new avatar from moreInfo "display_avatar" and writes it to the database. It also
     * patches the cached object in place, so readers of the cache see it without a reload.
     */
    private void handleAvatarChanged(String discussionId, DiscussionNotifyMessage message) {
        String avatar = message.mMoreInfo.get("display_avatar");

        DiscussionDbService.getInstance().updateAvatar(discussionId, avatar);

        Discussion cachedDiscussion = DiscussionCache.getInstance().getDiscussionCache(discussionId);
        if (null != cachedDiscussion) {
            cachedDiscussion.mAvatar = avatar;
        }


    }

    /**
     * Does nothing and returns null when moreInfo or its "name" entry is missing or empty.
     * Otherwise it updates the database, the cached object and the session title before storing
     * the tip.
     */
    private SystemChatMessage handleNameChanged(Context context, String discussionId, DiscussionNotifyMessage message, BasicUserInfo loginUser) {
        SystemChatMessage tipMessage = null;
        String name = message.mMoreInfo != null ? message.mMoreInfo.get("name") : null;
        if (!StringUtils.isEmpty(name)) {
            // Internal discussions use a text without the operator; other discussions name the
            // operator, who is shown as "you" when that is the login user.
            String tipText = message.isInternalDiscussion() ?
                    context.getResources().getString(R.string.internal_discussion_modify_name, name) :
                    context.getResources().getString(R.string.modify_group_name, getOperatorName(context, message.mOperator), name);

            tipMessage = SystemMessageFactory.newSystemMessage(tipText, loginUser.mUserId, message);
            DiscussionDbService.getInstance().updateName(discussionId, name);
            Discussion cachedDiscussion = DiscussionCache.getInstance().getDiscussionCache(discussionId);
            if (null != cachedDiscussion) {
                cachedDiscussion.mName = name;
            }

            SessionManager.getInstance().updateSessionName(discussionId, name);
            SessionManager.getInstance().addMessageOnce(tipMessage, true);
        }
        return tipMessage;
    }

    /**
     * Used for operations that report isNeedRefreshGroup. The cache entry is removed before the
     * refresh, and the session is then given the refreshed discussion.
     */
    private void refreshDiscussion(Context context, String discussionId) {
        Log.d("PROFILE_CHANGED", "PROFILE_CHANGED");
        DiscussionCache.getInstance().removeDiscussionCache(discussionId);
        Discussion discussion = DiscussionManager.getInstance().refreshDiscussion(context, discussionId);
        SessionManager.getInstance().onDiscussionUpdated(discussion);
    }

    // 批量处理同一讨论组的通知，最后一条为解散或踢出自己时不处理
    public void onDiscussionMessages(Context context, String discussionId, List<DiscussionNotifyMessage> discussionNotifyMessages) {
        // Expects a non-empty list: get(size - 1) throws IndexOutOfBoundsException on an empty
        // one. Only the last notification decides whether the batch is skipped, so a batch ending
        // in a dismiss or in a kick of the login user writes no tips at all.
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
        if (needsRemoval(discussionNotifyMessages.get(discussionNotifyMessages.size() - 1), loginUser.mUserId)) {
            return;
        }

        // If the refresh yields nothing, the batch stops here with no tips and no session update.
        Discussion discussion = DiscussionManager.getInstance().refreshDiscussion(context, discussionId);
        if (null == discussion) {
            return;
        }

        // Tips are written in list order. The cache is dropped only afterwards, and the session
        // then gets the refreshed discussion.
        sendTipMessages(context, discussionNotifyMessages, loginUser);

        DiscussionCache.getInstance().removeDiscussionCache(discussionId);
        SessionManager.getInstance().onDiscussionUpdated(discussion);
    }

    // 根据最后一条通知处理解散或被踢出
    public void onDiscussionRemovals(Context context, String discussionId, List<DiscussionNotifyMessage> discussionNotifyMessages) {
        // Earlier notifications in the list are ignored. If the last one is neither a dismiss nor
        // a kick of the login user, handleRemoval does nothing. The list must be non-empty.
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
        DiscussionNotifyMessage notifyMessage = discussionNotifyMessages.get(discussionNotifyMessages.size() - 1);
        handleRemoval(notifyMessage, loginUser.mUserId);
    }

    /**
     * Every notification whose text is non-empty gets its own tip, which is stored and dispatched
     * at once. Operations buildTipText does not cover, such as avatar change or dismiss, yield no
     * tip.
     */
    public void sendTipMessages(Context context, List<DiscussionNotifyMessage> discussionNotifyMessages, BasicUserInfo loginUser) {
        for (DiscussionNotifyMessage message : discussionNotifyMessages) {
            String tipText = buildTipText(context, message);
            if (!StringUtils.isEmpty(tipText)) {
                SystemChatMessage tipMessage = SystemMessageFactory.newSystemMessage(tipText, loginUser.mUserId, message);
                SessionManager.getInstance().addMessageOnce(tipMessage, true);
                SystemMessageDispatcher.dispatch(context, tipMessage);
            }
        }
    }

    /**
     * Runs a series of independent ifs on the single operation, so at most one sets the text. It
     * returns null for unmatched operations, for kicks and leaves when quit tips are disabled, and
     * for a name change without a name. It also returns null for a transfer to someone other than
     * the login user, and for owner data that does not parse.
     */
    @Nullable
    private String buildTipText(Context context, DiscussionNotifyMessage message) {
        String discussionId = message.to;
        DiscussionNotifyMessage.GroupOperation operation = message.mOperation;
        String tipText = null;
        if (DiscussionNotifyMessage.GroupOperation.CREATED.equals(operation)) {
            // CREATED uses joinMemberNames, which joins with "、" and does not replace the login
            // user with "you". The other member lists use getMemberDisplayNames.
            tipText = context.getResources().getString(R.string.enter_discussion_tip,joinMemberNames(context, discussionId, message.mMembers));
        }
        if (DiscussionNotifyMessage.GroupOperation.MEMBER_JOINED.equals(operation)) {
            if (message.isInternalDiscussion()) {
                tipText = context.getResources().getString(R.string.enter_discussion_tip,getMemberDisplayNames(context, message.mMembers));

            } else {
                String operatorName = getOperatorName(context, message.mOperator);

                // An operator with no resolvable name falls back to the plain "entered" text, so
                // the tip never shows an empty operator.
                tipText = StringUtils.isEmpty(operatorName) ?
                        context.getResources().getString(R.string.enter_discussion_tip, getMemberDisplayNames(context, message.mMembers)) :
                        context.getResources().getString(R.string.add_group_member, operatorName, getMemberDisplayNames(context, message.mMembers));
            }
        }
        if (DiscussionNotifyMessage.GroupOperation.MEMBER_INVITED.equals(operation)) {
            // Two resources are concatenated: the invite sentence with the members first and the
            // operator second, followed by a fixed suffix.
            tipText = context.getResources().getString( R.string.invite_group_member, getMemberDisplayNames(context, message.mMembers), getOperatorName(context, message.mOperator))
                    + context.getResources().getString(R.string.key_tip_invite_group_member);
        }
        if (DiscussionNotifyMessage.GroupOperation.MEMBER_KICKED.equals(operation)) {
            // The quit-tip setting silences kick tips as well as leave tips.
            if (!AppConfig2.config.isShowQuitTip()) {
                return null;
            }
            tipText = message.isInternalDiscussion() ?
                    context.getResources().getString(R.string.leave_group_member, getMemberDisplayNames(context, message.mMembers)) :
                    context.getResources().getString(R.string.kick_group_member, getOperatorName(context, message.mOperator), getMemberDisplayNames(context, message.mMembers));
        }
        // 某人修改了讨论组名称
        if (DiscussionNotifyMessage.GroupOperation.NAME_CHANGED.equals(operation)) {
            String name = message.mMoreInfo != null ? message.mMoreInfo.get("name") : null;
            if (!StringUtils.isEmpty(name)) {
                tipText = context.getResources().getString( R.string.modify_group_name, getOperatorName(context, message.mOperator), name);
            }
        }
        if (DiscussionNotifyMessage.GroupOperation.MEMBER_LEAVED.equals(operation)) {
            if (!AppConfig2.config.isShowQuitTip()) {
                return null;
            }
            tipText = context.getResources().getString(R.string.leave_group_member, getOperatorName(context, message.mOperator));
        }

        // Needs moreInfo and a parsable "new_owner" that is the login user; in every other case
        // the text stays null.
        if (DiscussionNotifyMessage.GroupOperation.TRANSFER.equals(operation) && null != message.mMoreInfo) {
            DiscussionOwner owner = DiscussionOwner.parse(message.mMoreInfo.get("new_owner"));
            if (null != owner) {
                if (owner.isYouOwner(context)) {
                    tipText = context.getResources().getString(R.string.you_become_owner, getOperatorShowName(context, message.mOperator));

                }
            }
        }

        if (DiscussionNotifyMessage.GroupOperation.OWNER.equals(operation) && null != message.mMoreInfo) {
            DiscussionOwner owner = DiscussionOwner.parse(message.mMoreInfo.get("owner"));
            if (null != owner) {
                // The null fallback name forces a user lookup, and the login user is shown as
                // "you".
                tipText = context.getResources().getString(R.string.internal_discussion_someone_become_owner, getUserDisplayName(context, owner.mUserId, owner.mDomainId, null));
            }

        }

        return tipText;
    }

    /**
     * Returns null without touching the database when moreInfo is missing or "new_owner" does not
     * parse. When it parses, the database is updated even if buildOwnerTip then returns null.
     */
    @Nullable
    private SystemChatMessage handleNewOwner(Context context, String discussionId, DiscussionNotifyMessage message) {
        if (null != message.mMoreInfo) {
            DiscussionOwner owner = DiscussionOwner.parse(message.mMoreInfo.get("new_owner"));
            if (null != owner) {
                DiscussionDbService.getInstance().updateOwner(discussionId, owner);

                return buildOwnerTip(context, owner, message);
            }
        }

        return null;
    }

    /**
     * Like handleNewOwner but reads "owner". Any parsed owner produces a tip naming that owner.
     */
    @Nullable
    private SystemChatMessage handleOwnerField(Context context, String discussionId, DiscussionNotifyMessage message) {
        if (null != message.mMoreInfo) {
            DiscussionOwner owner = DiscussionOwner.parse(message.mMoreInfo.get("owner"));
            if (null != owner) {
                DiscussionDbService.getInstance().updateOwner(discussionId, owner);

                return buildSomeoneOwnerTip(context, owner, message);
            }
        }

        return null;
    }

    /**
     * Skips the write when the message carries no owner, so the stored owner (possibly cleared
     * just before) is left as it is.
     */
    private void saveDiscussionOwner(Context context, String discussionId, DiscussionNotifyMessage message) {
        if (null != message.mDiscussionOwner) {
            DiscussionDbService.getInstance().updateOwner(discussionId, message.mDiscussionOwner);
        }
    }

    /**
     * Assembles the tip by hand instead of through SystemMessageFactory. The sender is the
     * discussion id, the recipient is the login user, and the delivery id and time come from the
     * notification. The half-filled message is discarded and null returned when buildTipText gives
     * empty text.
     */
    public SystemChatMessage buildTipMessage(Context context, DiscussionNotifyMessage message, BasicUserInfo loginUser) {
        String discussionId = message.to;
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = message.deliveryId;
        tipMessage.from = discussionId;
        tipMessage.to = loginUser.mUserId;
        tipMessage.type = 1;

        String tipText = buildTipText(context, message);
        if (!StringUtils.isEmpty(tipText)) {
            tipMessage.content = tipText;
            tipMessage.deliveryTime = message.deliveryTime;
        } else {
            return null;
        }

        return tipMessage;

    }

    /**
     * Runs only for a dismiss, or for a kick that includes the login user. It removes the
     * discussion locally, removes its session in the background, and then calls the helper
     * matching the operation with false as the notifyRemoved flag.
     */
    private void handleRemoval(DiscussionNotifyMessage message, String loginUserId) {
        if (needsRemoval(message, loginUserId)) {
            DiscussionCacheManager.getInstance().removeDiscussion(message.to);
            SessionManager.getInstance().removeSessionInBackground(message.to, true);
            if (DiscussionNotifyMessage.GroupOperation.DISMISSED.equals(message.mOperation)) {
                DiscussionHelper.onDiscussionDismissed(message.to);
                DiscussionHelper.notifyRemoved(message, false);
            } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_KICKED.equals(message.mOperation)) {
                DiscussionHelper.onExitDiscussion(message.to);
                DiscussionHelper.notifyRemoved(message, false);
            }
        }
    }

    /**
     * Example: a dismiss returns true whoever the members are. A kick of [B, C] returns false for
     * login user A, and a kick of [A] returns true.
     */
    private boolean needsRemoval(DiscussionNotifyMessage message, String loginUserId) {
        if (DiscussionNotifyMessage.GroupOperation.DISMISSED.equals(message.mOperation) ||
                (DiscussionNotifyMessage.GroupOperation.MEMBER_KICKED.equals(message.mOperation) && isMember(message.mMembers, loginUserId))) {
            return true;
        }

        return false;
    }

    /**
     * Compares ids case-insensitively and skips null entries. An empty or null login id is never a
     * member, and an empty list gives false.
     */
    public boolean isMember(List<DiscussionMember> memberList, String loginUserId) {
        if (StringUtils.isEmpty(loginUserId)){
            return false;
        }

        for(DiscussionMember member: memberList) {
            if (null != member) {
                if (loginUserId.equalsIgnoreCase(member.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing operator means the change cannot be attributed to the login user, so it counts as
     * remote. This also keeps the helpers below from dereferencing a null operator.
     */
    public boolean isSelfOperation(DiscussionNotifyMessage message, String loginUserId) {
        if (message.mOperator == null) {
            return false;
        }

        return isSelfMembershipChange(message, loginUserId) || isSelfInvite(message, loginUserId);

    }

    /**
     * Needs the operator to be the login user (case-insensitive), the message to come from this
     * device, and one of six membership or ownership operations. Invites are handled by
     * isSelfInvite instead.
     */
    public boolean isSelfMembershipChange(DiscussionNotifyMessage message, String loginUserId) {
        return loginUserId.equalsIgnoreCase(message.mOperator.mUserId) && message.isFromThisDevice() &&
                (DiscussionNotifyMessage.GroupOperation.MEMBER_LEAVED.equals(message.mOperation)
                        || DiscussionNotifyMessage.GroupOperation.MEMBER_JOINED.equals(message.mOperation)
                        || DiscussionNotifyMessage.GroupOperation.MEMBER_KICKED.equals(message.mOperation)
                        || DiscussionNotifyMessage.GroupOperation.CREATED.equals(message.mOperation)
                        || DiscussionNotifyMessage.GroupOperation.TRANSFER.equals(message.mOperation)
                        || DiscussionNotifyMessage.GroupOperation.OWNER.equals(message.mOperation));
    }

    /**
     * Only the first listed member is compared, and the operator is not checked. Example: members
     * [login, B] from this device gives true, while [B, login] gives false.
     */
    public boolean isSelfInvite(DiscussionNotifyMessage message, String loginUserId) {
        return message.isFromThisDevice() && DiscussionNotifyMessage.GroupOperation.MEMBER_INVITED.equals(message.mOperation)
                && !CollectionUtil.isEmpty(message.mMembers) && loginUserId.equalsIgnoreCase(message.mMembers.get(0).mUserId);
    }

    /**
     * Called only for self-operations made on this device, and writes nothing but a tip. CREATED,
     * MEMBER_JOINED, MEMBER_KICKED, MEMBER_INVITED and OWNER get one; MEMBER_LEAVED and TRANSFER
     * pass isSelfMembershipChange but fall through with no tip.
     */
    private void sendNotifyMessage(Context context, DiscussionNotifyMessage message) {
        SystemChatMessage tipMessage = null;
        if (DiscussionNotifyMessage.GroupOperation.CREATED.equals(message.mOperation)) {
            tipMessage = buildCreateTip(context, message);

        } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_JOINED.equals(message.mOperation)) {
            tipMessage = buildJoinTip(context, message);

        } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_KICKED.equals(message.mOperation)) {
            tipMessage = buildKickTip(context, message);

        } else if (DiscussionNotifyMessage.GroupOperation.MEMBER_INVITED.equals(message.mOperation)) {
            tipMessage = buildInviteTip(context, message);

        } else if (DiscussionNotifyMessage.GroupOperation.OWNER.equals(message.mOperation)) {

            // Reads moreInfo directly, so this branch expects it to be present for OWNER messages.
            DiscussionOwner owner = DiscussionOwner.parse(message.mMoreInfo.get("owner"));
            if (null != owner) {
                tipMessage = buildSomeoneOwnerTip(context, owner, message);
            }

        }
        if (null != tipMessage) {
            SessionManager.getInstance().addMessageOnce(tipMessage, true);
            SystemMessageDispatcher.dispatch(context, tipMessage);
        }
    }

    /**
     * Gives a tip only when the parsed owner is the login user. The operator is named through
     * getOperatorShowName, which never substitutes "you".
     */
    @Nullable
    private SystemChatMessage buildOwnerTip(Context context, @NonNull DiscussionOwner owner, DiscussionNotifyMessage message) {
        SystemChatMessage tipMessage = null;
        if (owner.isYouOwner(context)) {
            BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
            tipMessage = SystemMessageFactory.newSystemMessage(context.getString(R.string.you_become_owner,
                    getOperatorShowName(context, message.mOperator)), loginUser.mUserId, message);
        }

        return tipMessage;
    }

    /**
     * Always returns a tip, naming the owner; that name is "you" when the owner is the login user.
     */
    private SystemChatMessage buildSomeoneOwnerTip(Context context, @NonNull DiscussionOwner owner, DiscussionNotifyMessage message) {
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);

        return SystemMessageFactory.newSystemMessage(context.getResources().getString(R.string.internal_discussion_someone_become_owner, getUserDisplayName(context, owner.mUserId, owner.mDomainId, null)),
                loginUser.mUserId, message);
    }

    /**
     * Can return null because buildTipText honours the quit-tip setting and returns null for
     * non-kick operations.
     */
    @Nullable
    private SystemChatMessage buildKickTip(Context context, DiscussionNotifyMessage message) {
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);

        SystemChatMessage tipMessage = null;
        String tipText = buildTipText(context, message);
        if (!StringUtils.isEmpty(tipText)) {
            tipMessage = SystemMessageFactory.newSystemMessage(tipText, loginUser.mUserId, message);
        }
        return tipMessage;
    }

    /**
     * Same text as the MEMBER_JOINED branch of buildTipText, but it never returns null.
     */
    private SystemChatMessage buildJoinTip(Context context, DiscussionNotifyMessage message) {
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
        String tipText;
        if (message.isInternalDiscussion()) {
            tipText = context.getResources().getString(R.string.enter_discussion_tip, getMemberDisplayNames(context, message.mMembers));

        } else {
            String operatorName = getOperatorName(context, message.mOperator);
            tipText = StringUtils.isEmpty(operatorName) ?
                    context.getResources().getString(R.string.enter_discussion_tip, getMemberDisplayNames(context, message.mMembers)) :
                    context.getResources().getString(R.string.add_group_member, operatorName, getMemberDisplayNames(context, message.mMembers));
        }
        return SystemMessageFactory.newSystemMessage(tipText, loginUser.mUserId, message);
    }

    /**
     * Same text as the MEMBER_INVITED branch of buildTipText; the tip is always built.
     */
    private SystemChatMessage buildInviteTip(Context context, DiscussionNotifyMessage message) {
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
        return SystemMessageFactory.newSystemMessage(context.getResources().getString(R.string.invite_group_member, getMemberDisplayNames(context, message.mMembers), getOperatorName(context, message.mOperator))
                        + context.getResources().getString(R.string.key_tip_invite_group_member),
                loginUser.mUserId, message);
    }

    /**
     * Uses joinMemberNames with this discussion's id, like the CREATED branch of buildTipText.
     */
    private SystemChatMessage buildCreateTip(Context context, DiscussionNotifyMessage message) {
        String discussionId = message.to;
        BasicUserInfo loginUser = LoginUserInfo.getInstance().getLoginUserBasic(context);
        return SystemMessageFactory.newSystemMessage(context.getResources().getString(R.string.enter_discussion_tip, joinMemberNames(context, discussionId, message.mMembers)),
                loginUser.mUserId, message);

    }

    /**
     * Joins names with "、", putting the separator before every entry except the first. A member's
     * own name wins. Otherwise the user lookup (given the discussion id as its third argument)
     * supplies a show name. If both are empty, the member's name field is appended as it stands.
     * Example: names "Ann" and "" where the lookup gives "Bob" yields "Ann、Bob".
     */
    public String joinMemberNames(Context context, String discussionId, List<DiscussionMember> members) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (DiscussionMember member : members) {
            if (i !=0 ) {
                builder.append("、");
            }

            if (TextUtils.isEmpty(member.mName)) {
                User user = UserManager.getInstance().findUserById(context, member.mUserId, discussionId);
                if (null == user || TextUtils.isEmpty(user.getShowName())) {
                    builder.append(member.mName);
                    // The counter is bumped before continue so the next entry still gets a
                    // separator.
                    i++;
                    continue;
                }
                builder.append(user.getShowName());

            } else {
                builder.append(member.mName);
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * A null operator gives "". Otherwise the login user becomes "you", and anyone else gets the
     * operator's name or a looked-up show name.
     */
    public String getOperatorName(Context context, DiscussionNotifyMessage.Operator operator) {
        if (operator != null) {
            return getUserDisplayName(context, operator.mUserId, operator.mDomainId, operator.mName);
        }

        return "";
    }

    /**
     * Like getOperatorName, but without the "you" substitution, so the login user appears under
     * their own name.
     */
    public String getOperatorShowName(Context context, DiscussionNotifyMessage.Operator operator) {
        if (null != operator) {
            return getShowNameOrFallback(context, operator.mUserId, operator.mDomainId, operator.mName);
        }

        return "";
    }

    /**
     * The login user id is compared case-insensitively and must not be null. A match returns the
     * localised "you" and skips any lookup.
     */
    public String getUserDisplayName(Context context, String userId, String domainId, String fallbackName) {
        if (LoginUserInfo.getInstance().getLoginUserId(context).equalsIgnoreCase(userId)) {
            return AtworkApplication.baseContext.getString(R.string.you);
        }

        return getShowNameOrFallback(context, userId, domainId, fallbackName);
    }

    /**
     * A non-empty fallback name is returned without a lookup. Otherwise the user's show name is
     * used, and "" when no user or show name is found, so the result is never null.
     */
    public String getShowNameOrFallback(Context context, String userId, String domainId, String fallbackName) {
        if (!StringUtils.isEmpty(fallbackName)) {
            return fallbackName;
        }

        User user = UserManager.getInstance().findUserById(context, userId, domainId);
        return null == user || TextUtils.isEmpty(user.getShowName()) ? "" : user.getShowName();
    }

    /**
     * Joins names with "，". The login user becomes "you", and then the same name-or-lookup rule as
     * joinMemberNames applies, except that the lookup uses each member's domain id. Example:
     * [login user, member named "Ann"] gives "you，Ann" in the localised form.
     */
    public String getMemberDisplayNames(Context context, List<DiscussionMember> members) {
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (DiscussionMember member : members) {
            if (i != 0) {
                builder.append("，");
            }

            if (null != member.mUserId && member.mUserId.equalsIgnoreCase(userId)) {
                builder.append(AtworkApplication.baseContext.getString(R.string.you));
                // The counter is bumped before continue so the next entry still gets a separator.
                i++;
                continue;
            }

            if (TextUtils.isEmpty(member.mName)) {
                User user = UserManager.getInstance().findUserById(context, member.mUserId, member.mDomainId);
                if (null == user || TextUtils.isEmpty(user.getShowName())) {
                    builder.append(member.mName);
                    i++;
                    continue;
                }
                builder.append(user.getShowName());

            } else {
                builder.append(member.mName);
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Collects the member ids, including nulls, and hands them to one of two loaders. When the
     * discussion is stored locally and is internal, the employee manager syncs them under its org
     * id; in every other case, including no stored discussion, the user manager preloads them.
     */
    private void notifyMembersChanged(Context context, String discussionId, List<DiscussionMember> members) {
        List<String> userIds = new ArrayList<>();
        for (DiscussionMember member : members) {
            userIds.add(member.mUserId);
        }

        Discussion discussion = DiscussionManager.getInstance().getDiscussion(context, discussionId);
        // 内部讨论组的成员同步给 EmployeeManager，其余同步给 UserManager
        if (discussion != null && discussion.isInternalDiscussion()) {
            EmployeeManager.getInstance().syncEmployeesInBatches(context, userIds, discussion.mOrgId);

        } else {
            UserManager.getInstance().preloadUsers(context, userIds);
        }
    }
}
