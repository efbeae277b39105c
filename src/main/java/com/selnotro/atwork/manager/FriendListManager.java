/*
 * Keeps one shared, lazily loaded in-memory list of the logged-in user's friends, and updates that
 * list, related caches, sessions and notifications when friend notify messages arrive. The list
 * starts as null and is filled from the database's friend query the first time ensureFriendsLoaded
 * runs; clear sets it back to null so the next access reloads it. handleFriendNotify picks its
 * path from the message's operation. An apply raises a pending count and updates a notice session.
 * An approval adds a system tip, records the relationship and fetches the new friend's user record
 * into the list. A removal drops the relationship and, if friends are supported, the friend and
 * their session.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.db.service.dao.UserDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserNetService;
import com.selnotro.atwork.data.manager.ChatCacheManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.helper.SystemMessageFactory;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class FriendListManager {

    /**
     * Shared monitor for both the singleton check and the lazy creation of the friend list.
     */
    private static final Object sLock = new Object();

    /**
     * volatile so the unlocked first read in getInstance sees a fully constructed object.
     */
    private static volatile FriendListManager instance;

    /**
     * Null means not loaded yet; membership is decided by User's equals through contains.
     */
    private List<User> friends;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating one.
     */
    public static FriendListManager getInstance() {

        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new FriendListManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loads from the database on first use, then returns the same live list, so later addFriend or
     * removeFriend calls show in the returned reference.
     */
    public List<User> getFriends() {
        ensureFriendsLoaded();
        return friends;
    }

    /**
     * Returns null, without reading the database, before the first load or after clear.
     */
    @Nullable
    public List<User> getFriendsIfLoaded() {
        return friends;
    }

    /**
     * Refills the existing list instead of replacing it, so references taken earlier from
     * getFriends see the new contents. Duplicates by equals are dropped: input [A, B, A] leaves
     * [A, B]. The database is not read, and afterwards the list counts as loaded.
     */
    public void setFriends(List<User> friends) {
        synchronized (sLock) {
            if (this.friends == null) {
                this.friends = new ArrayList<User>();
            }
        }

        this.friends.clear();


        for(User user : friends) {

            if(!this.friends.contains(user)) {
                this.friends.add(user);
            }
        }

    }

    public void addFriend(User friend) {
        ensureFriendsLoaded();

        // Skips a user already present, so a repeated approval does not add the same friend twice.
        if(!friends.contains(friend)) {
            friends.add(friend);
        }
    }

    /**
     * Matches on mUserId rather than on equals and removes only the first match; an unknown id
     * leaves the list unchanged.
     */
    public void removeFriend(String userId) {
        ensureFriendsLoaded();

        User targetFriend = null;

        for(User friend : friends) {
            if(userId.equals(friend.mUserId)) {
                targetFriend = friend;
                break;
            }
        }

        if(null != targetFriend) {
            this.friends.remove(targetFriend);
        }
    }

    /**
     * Empties and drops the list, so the next getFriends, addFriend, removeFriend or containsKey
     * reloads from the database, while getFriendsIfLoaded returns null until then.
     */
    public void clear() {
        if (friends != null) {
            friends.clear();
            friends = null;
        }
    }

    /**
     * The argument is compared with each friend's mUserId, so it must be a user id; the result is
     * true only on an exact match.
     */
    public boolean containsKey(String username) {
        ensureFriendsLoaded();
        boolean result = false;

        for(User friend : friends) {

            if(username.equals(friend.mUserId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this process for this
     * action get it.
     */
    public void sendRefreshNewFriendAppliesBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("ACTION_REFRESH_NEW_FRIEND_APPLIES"));
    }

    /**
     * The lock keeps two threads that touch the list for the first time at once from each creating
     * and filling one.
     */
    private void ensureFriendsLoaded() {
        synchronized (sLock) {
            if (null == friends) {
                friends = new ArrayList<>();
                friends.addAll(UserDbService.getInstance().queryAllFriends());
            }
        }
    }

    /**
     * fromFilterPreset is passed on to addMessageOnce and also gates the system notifications,
     * which additionally need the domain's notification setting to be on.
     */
    public void handleFriendNotify(FriendNotifyMessage friendNotifyMessage, boolean fromFilterPreset) {
        Context context = AtworkApplication.baseContext;
        BasicUserInfo basicUserInfo = LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext);
        if (FriendNotifyMessage.Operation.APPLYING.equals(friendNotifyMessage.mOperation)) {

            // An apply whose addresser is the logged-in user is the user's own request, so nothing
            // is counted or shown.
            if (basicUserInfo.mUserId.equals(friendNotifyMessage.mAddresser.mUserId)) {
                return;
            }

            // Raises the pending-apply count keyed by the applicant's id, then tells receivers to
            // refresh.
            AppSettings.getInstance().newFriendApplyingIncOne(context, friendNotifyMessage.mAddresser.mUserId);
            FriendListManager.getInstance().sendRefreshNewFriendAppliesBroadcast();


            // Apply notices share one Notice-type session keyed by the message's sender identifier
            // and domain, created if absent.
            SessionBuilder builder = SessionBuilder.newBuilder()
                    .setType(SessionType.Notice)
                    .setName("新的朋友")
                    .setIdentifier(friendNotifyMessage.from)
                    .setDomainId(friendNotifyMessage.mFromDomain);

            Session session = SessionManager.getInstance().getOrCreateSession(builder);
            SessionManager.getInstance().updateNotice(session, friendNotifyMessage);

            if(fromFilterPreset) {
                if(DomainSettingsManager.getInstance().isNotificationEnabled()) {
                    ChatNotificationManager.getInstance().notifyDefault(context, session);
                }
            }

        } else if (FriendNotifyMessage.Operation.APPROVED.equals(friendNotifyMessage.mOperation)) {

            // When the logged-in user is the operator, that user accepted the apply, so the
            // applicant's pending count drops by one.
            if (LoginUserInfo.getInstance().getLoginUserId(context).equals(friendNotifyMessage.mOperator.mUserId)) {
                AppSettings.getInstance().newFriendApplyingDecOne(context, friendNotifyMessage.mAddresser.mUserId);
                FriendListManager.getInstance().sendRefreshNewFriendAppliesBroadcast();
            }

            String friendUserId;
            String friendDomainId;
            String friendUsername;
            // The friend is whichever side is not the logged-in user: the addresser when the user
            // approved, otherwise the operator.
            if (basicUserInfo.mUserId.equals(friendNotifyMessage.mOperator.mUserId)) {
                //别人主动添加本人
                friendUserId = friendNotifyMessage.mAddresser.mUserId;
                friendDomainId = friendNotifyMessage.mAddresser.mDomainId;
                friendUsername = friendNotifyMessage.mAddresser.mName;
                FriendListManager.getInstance().sendRefreshNewFriendAppliesBroadcast();
            } else {
                //本人主动添加别人
                friendUserId = friendNotifyMessage.mOperator.mUserId;
                friendDomainId = friendNotifyMessage.mOperator.mDomainId;
                friendUsername = friendNotifyMessage.mOperator.mName;
            }


            String systemChatContent;

            // When the user accepted, the head and tail resources wrap the applicant's name;
            // otherwise a fixed resource string is used.
            if(LoginUserInfo.getInstance().getLoginUserId(context).equals(friendNotifyMessage.mOperator.mUserId)) {
                systemChatContent = context.getResources().getString(R.string.me_accept_friend_tip_head) + friendNotifyMessage.mAddresser.mName + context.getString(R.string.me_accept_friend_tip_tail);
            } else {
                systemChatContent = context.getResources().getString(R.string.other_accept_friend_tip);
            }


            SystemChatMessage systemChatMessage = SystemMessageFactory.createFriendTipMessage(systemChatContent,
                    friendUserId, friendDomainId, friendNotifyMessage);

            SessionManager.getInstance().addMessageOnce(systemChatMessage, fromFilterPreset);


            FileSizeFormatter.notifyMessageAdded(systemChatMessage);

            ChatHelper.refreshSessions();

            // Records the friend in the chat cache as relationship type 1, the same type the
            // REMOVED branch passes as the string "1".
            Relationship relationship = new Relationship();
            relationship.mType = 1;
            relationship.mUserId = friendUserId;
            ChatCacheManager.getInstance().addRelationship(relationship, null);

            // The full user record comes back asynchronously. Only the callback adds the friend to
            // the list, updates the user cache and sets presence, so the list lacks the friend
            // until the result arrives.
            com.selnotro.atwork.api.sdk.user.UserManager.getInstance().queryUserByIdentifier(context, friendUserId, friendDomainId, new UserNetService.QueryUserCallback() {

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }

                @Override
                public void onResult(Object... infos) {
                    User user = (User) infos[0];
                    FriendListManager.this.addFriend(user);
                    UserManager.getInstance().updateUserCache(user);
                    PresenceManager.getInstance().setOnline(user.mUserId, user.isOnline());
                }
            });


            // Only when the other side approved does the tip count as unread and possibly notify;
            // when the user approved, neither happens.
            if (!basicUserInfo.mUserId.equals(friendNotifyMessage.mOperator.mUserId)) {


                Session session = SessionManager.getInstance().getSessionForMessage(friendUserId, systemChatMessage);

                // Adds the tip's delivery id to the session's unread messages unless it is already
                // absolutely read.
                if(!ReadStatus.AbsolutelyRead.equals(systemChatMessage.read)) {
                    session.refreshUnreadMessages(java.util.Collections.singletonList(systemChatMessage.deliveryId), false);
                }


                if(fromFilterPreset) {
                    if(DomainSettingsManager.getInstance().isNotificationEnabled()) {
                        ChatNotificationManager.getInstance().notifyChatMessage(context, systemChatMessage, session, false);
                    }
                }
            }
        } else if (FriendNotifyMessage.Operation.REMOVED.equals(friendNotifyMessage.mOperation)) {
            // The relationship with the other party is removed before the friend-support check. It
            // happens even when the step below returns early.
            ChatCacheManager.getInstance().removeRelationship(basicUserInfo.mUserId.equals(friendNotifyMessage.mOperator.mUserId) ? friendNotifyMessage.mAddresser.mUserId : friendNotifyMessage.mOperator.mUserId, String.valueOf(1));

            handleFriendRemoved(basicUserInfo, friendNotifyMessage);
        }
    }

    /**
     * Returns early when friend contacts are disabled in config. Otherwise it resolves the other
     * party the same way the REMOVED branch does, drops them from the friend list, and removes
     * their chat session in the background.
     */
    private void handleFriendRemoved(BasicUserInfo basicUserInfo, FriendNotifyMessage friendNotifyMessage) {
        if(!AppConfig2.ContactSupport.isFriendSupported()) {
            return;
        }

        String userId;

        if (basicUserInfo.mUserId.equals(friendNotifyMessage.mOperator.mUserId)) {
            userId = friendNotifyMessage.mAddresser.mUserId;

        } else {
            userId = friendNotifyMessage.mOperator.mUserId;

        }


        removeFriend(userId);

        SessionManager.getInstance().removeSessionInBackground(userId, true);
    }
}
