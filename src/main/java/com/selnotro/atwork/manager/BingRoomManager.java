/*
 * Keeps an in-memory list of bing rooms, built lazily from stored bing posts, favorites, unread
 * records and receipts, and updates it as new posts, replies, undo events, acks and completion
 * notices arrive. It also tracks one floating message for the popup notice, which is cleared again
 * when that message is acked, undone or completed. Outgoing posts first get their discussion
 * sender name resolved on a background thread, then are cached, saved, sent over the socket and
 * checked again after ten seconds. Database and network work runs in AsyncTasks on the shared
 * executor, and results come back through callbacks on the main thread. Room lookups go through
 * findRoomById or getRooms, which load the list on first use, so any of them can touch the
 * database.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BingFavorDao;
import com.velbevan.db.service.dao.BingMessageDao;
import com.velbevan.db.service.dao.BingReceiptDao;
import com.velbevan.db.service.dao.BingReplyMessageDao;
import com.velbevan.db.service.dao.BingUnreadDao;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.bing.requestJson.HandleBingRequest;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingAtRecord;
import com.selnotro.atwork.infrastructure.model.bing.BingRoomReplyNotice;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPart;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.bing.callback.upload.VoiceRequestUploadCallback;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.BingSecondFilter;
import com.selnotro.atwork.modules.bing.model.BingTopFilter;
import com.selnotro.atwork.modules.bing.service.BingMessageCache;
import com.selnotro.atwork.modules.bing.service.BingReplyCache;
import com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.cache.MessageReceiptCache;
import com.selnotro.atwork.modules.chat.cache.PostMessageCache;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.listener.PostTypeMessageListener;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ShowNameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Process-wide singleton; room fields such as mReadUserIds, mRefusedUserIds and mIsUrgent are
 * changed in place on the cached BingRoom objects, not through copies.
 */
public class BingRoomManager {

    /**
     * Adds a no-argument success call to ApiCallback for operations that return no data, such as
     * stickBing; failures reach the same object through ResponseDispatcher.dispatchError.
     */
    public interface BingCallback extends ApiCallback {
        void onSuccess();
    }

    /**
     * Guards singleton creation, the lazy build of bingRooms and insertion into it in
     * addRoomToCache; per-room field updates elsewhere in this class do not take this lock.
     */
    private static final Object sLock = new Object();

    /**
     * Must be volatile so the unsynchronized first check in getInstance cannot see a reference to
     * a partly constructed instance.
     */
    private static volatile BingRoomManager sInstance = null;

    /**
     * Null means not loaded yet; getRooms fills it from storage and clear sets it back to null so
     * the next access reloads. New rooms go in at index 0, so the newest post added at runtime
     * comes first.
     */
    private volatile List<BingRoom> bingRooms = null;

    /**
     * Favorite bing ids, read once by getStarBingIds and used only when building rooms for new
     * posts; stickBing does not update it, so it can lag behind BingFavorDao until clear resets
     * it.
     */
    private List<String> starBingIds = null;

    /**
     * Last message passed to showFloatingNotice; it is kept even when the popup could not be
     * shown, so refreshFloatingNotice can show it later, and getCurrentBingId derives the room id
     * from it.
     */
    private ChatPostMessage floatingMessage = null;

    /**
     * Double-checked locking: the common path reads the volatile field without locking, and only
     * the first callers race for sLock.
     */
    public static BingRoomManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if(sInstance == null) {
                    sInstance = new BingRoomManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does not trigger a load, so it returns false both when no rooms exist and when the list has
     * not been loaded yet.
     */
    public boolean hasBingRooms() {
        return !CollectionUtil.isEmpty(bingRooms);
    }

    /**
     * When the target room is the one open in BingDetailActivity (its static roomId matches),
     * neither the system notification nor the floating popup is shown, because the user is already
     * looking at it.
     */
    public void handleNewBingMessage(ChatPostMessage chatPostMessage) {
        final String bingId = BingMessageUtil.getTargetId(chatPostMessage);
        if (BingDetailActivity.roomId != null && BingDetailActivity.roomId.equals(bingId)) {
            return;
        }

        BingNotificationHelper.getInstance().showBingNotification(AtworkApplication.baseContext, chatPostMessage);
        showFloatingNotice(chatPostMessage);
    }

    private void showFloatingNotice(ChatPostMessage chatPostMessage) {
        // Stored before the home-status check so a message that arrives while the app is in the
        // background can still be shown by refreshFloatingNotice afterwards.
        floatingMessage = chatPostMessage;

        if (BaseApplication.sIsHomeStatus) {
            return;
        }

        // An existing popup is removed first so at most one float view from this method is on
        // screen.
        if (NewBingNoticeFloatPopService.isFloatWindowShown()) {
            NewBingNoticeFloatPopService.killFloatView();
        }

        NewBingNoticeFloatPopService.showFloatView(chatPostMessage);
    }

    /**
     * Re-shows the stored message; does nothing after clearFloatingNotice or before any message
     * arrived.
     */
    public void refreshFloatingNotice() {
        if (floatingMessage != null) {
            NewBingNoticeFloatPopService.showFloatView(floatingMessage);
        }
    }

    /**
     * Only hides the view; floatingMessage stays, so refreshFloatingNotice can bring it back. Use
     * clearFloatingNotice to forget it as well.
     */
    public void dismissFloatingNotice() {
        NewBingNoticeFloatPopService.killFloatView();
    }

    public void clearFloatingNotice() {
        floatingMessage = null;
        NewBingNoticeFloatPopService.killFloatView();
    }

    /**
     * getCurrentBingId returns an empty string when nothing is stored, so a non-empty id never
     * matches then; bingId must be non-null since equals is called on it.
     */
    public void clearFloatingNoticeFor(final String bingId) {
        if (bingId.equals(getCurrentBingId())) {
            BingRoomManager.getInstance().clearFloatingNotice();
        }
    }

    /**
     * Only a floating BingPostMessage whose mBingId equals the given id is cleared; a floating
     * reply in that room is left alone.
     */
    public void clearFloatingNoticeForBing(final String bingId) {
        if (floatingMessage != null && floatingMessage instanceof BingPostMessage) {
            BingPostMessage bingPostMessage = (BingPostMessage) floatingMessage;
            if (bingId.equals(bingPostMessage.mBingId)) {
                BingRoomManager.getInstance().clearFloatingNotice();
            }
        }
    }

    /**
     * Wraps the single ack in a list so both entry points share the matching logic below.
     */
    public void onAckMessage(AckPostMessage mCurrentAckPostMessage) {
        onAckMessages(CollectionUtil.wrapAsList(mCurrentAckPostMessage));
    }

    public void onAckMessages(List<AckPostMessage> mCurrentAckPostMessages) {
        // Acks only clear a floating reply; a floating BingPostMessage is cleared through
        // clearFloatingNoticeForBing instead.
        if (floatingMessage == null || floatingMessage instanceof BingPostMessage) {
            return;
        }

        ChatPostMessage chatPostMessageBean = floatingMessage;

        for (AckPostMessage ackPostMessageBean : mCurrentAckPostMessages) {
            // An ack matches when its bingFrom (the room id set in markMessagesRead) equals the
            // floating message's to and its ackIds contain that message's deliveryId; the loop
            // stops at the first match.
            if (ackPostMessageBean.bingFrom.equals(chatPostMessageBean.to)
                    && ackPostMessageBean.ackIds.contains(chatPostMessageBean.deliveryId)) {
                BingRoomManager.getInstance().clearFloatingNotice();
                break;
            }
        }
    }

    /**
     * Mirrors onAckMessages for undo events: the event's to must equal the floating reply's to and
     * its mEnvIds must contain the reply's deliveryId.
     */
    public void clearFloatingNoticeOnUndo(final BingUndoEventMessage eventBean) {
        if (floatingMessage == null || floatingMessage instanceof BingPostMessage) {
            return;
        }

        ChatPostMessage chatPostMessageBean = floatingMessage;
        if (eventBean.to.equals(chatPostMessageBean.to) && eventBean.mEnvIds.contains(chatPostMessageBean.deliveryId)) {
            BingRoomManager.getInstance().clearFloatingNotice();
        }
    }

    /**
     * Empty string rather than null when no floating message is stored, so callers can call equals
     * on the result.
     */
    public String getCurrentBingId() {
        if (floatingMessage != null) {
            return BingMessageUtil.getTargetId(floatingMessage);
        }
        return "";
    }

    /**
     * Adds the given id to the room's mReadUserIds set; when the room is not in the list nothing
     * is recorded, and the lookup may load the list from storage first.
     */
    public void addUnreadMessageId(final String bingId, final String messageId) {
        final BingRoom room = findRoomById(AtworkApplication.baseContext, bingId);
        if (room != null) {
            room.mReadUserIds.add(messageId);
        }
    }

    /**
     * Records a delivery id in the room's mRefusedUserIds, the same set buildRoom fills from
     * BingUnreadDao records, so the in-memory room matches what insertUnreadNotice just stored.
     */
    public void addReplyNoticeId(final String bingId, final String deliveryId) {
        final BingRoom room = findRoomById(AtworkApplication.baseContext, bingId);
        if (room != null) {
            room.mRefusedUserIds.add(deliveryId);
        }
    }

    /**
     * Clears the reply notice ids and also the at mark, because mIsUrgent and mFromName are set
     * only together with reply notices.
     */
    public void clearReplyNotices(final String bingId) {
        final BingRoom room = findRoomById(AtworkApplication.baseContext, bingId);
        if (room != null) {
            room.mRefusedUserIds.clear();
            room.mIsUrgent = false;
            room.mFromName = null;
        }
    }

    /**
     * mFromName holds the delivery id of the message that set the mark; clearAtMarkIfListed
     * compares undone ids against it.
     */
    public void markAtMe(final String bingId, final String deliveryId) {
        final BingRoom room = findRoomById(AtworkApplication.baseContext, bingId);
        if (room != null) {
            room.mIsUrgent = true;
            room.mFromName = deliveryId;
        }
    }

    /**
     * The room is built before the list is loaded; if the list was not loaded yet, loading reads
     * storage before the message is written to BingMessageDao below, so the loaded list lacks it
     * and addRoomToCache puts it at the front.
     */
    public void saveNewBingPost(final Context context, final BingPostMessage targetMessage) {
        final BingRoom room = buildRoom(context, getStarBingIds(), targetMessage);
        ensureRoomsLoaded(context);
        addRoomToCache(room);
        BingMessageDao.getInstance().saveBingMessage(context, targetMessage);
    }

    /**
     * Skipped when the list is still null, since the next load reads the saved message from
     * storage; contains relies on BingRoom's equals to avoid a second entry.
     */
    private void addRoomToCache(BingRoom room) {
        synchronized (sLock) {
            if (bingRooms != null && !bingRooms.contains(room)) {
                bingRooms.add(0, room);
            }
        }
    }

    /**
     * persistAndNotify runs from onPostExecute, so it and the Handler it creates run on the main
     * thread.
     */
    public void sendPostMessage(final PostTypeMessage postMessage) {
        prepareAndSend(AtworkApplication.baseContext, postMessage, msg -> persistAndNotify(msg));
    }

    /**
     * Chat messages go into the sending cache and are saved; undo events go into the event cache;
     * the timeout is scheduled before the socket send so the status check covers the whole send.
     */
    private void persistAndNotify(final PostTypeMessage postMessage) {
        if (postMessage instanceof ChatPostMessage) {
            ChatPostMessage chatMsg = (ChatPostMessage) postMessage;
            PostMessageCache.getInstance().addSendingMessage(chatMsg);
            BingAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, chatMsg);
        } else if (postMessage instanceof BingUndoEventMessage) {
            PostMessageCache.getInstance().addEventMessage((EventPostMessage) postMessage);
        }
        scheduleSendTimeout(postMessage);
        ImSocketService.sendPost(postMessage);
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one. After 10000 ms a message still in Sending triggers an ACTION_IM_RECONNECT
     * broadcast; otherwise a non-undone chat message is set to Sended. The reply refresh broadcast
     * and the re-save of chat messages happen in both cases.
     */
    public void scheduleSendTimeout(final PostTypeMessage msg) {
        new Handler().postDelayed(() -> {
            if (ChatStatus.Sending.equals(msg.chatStatus)) {
                Intent retryIntent = new Intent("ACTION_IM_RECONNECT");
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(retryIntent);
            } else if (msg instanceof ChatPostMessage && !((ChatPostMessage) msg).isUndo()) {
                msg.chatStatus = ChatStatus.Sended;
            }
            BingBroadcastSender.sendReplyRefresh();
            if (msg instanceof ChatPostMessage) {
                BingAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, (ChatPostMessage) msg);
            }
        }, 10000);
    }

    /**
     * Clears the discussion name of a chat message first so a stale value from an earlier send is
     * never sent. The name is refilled only for discussion rooms with an org code.
     */
    public static void prepareAndSend(final Context context, final PostTypeMessage postMessage, final PostTypeMessageListener sentSuccessListener) {
        if (postMessage instanceof ChatPostMessage) {
            ((ChatPostMessage) postMessage).mMyNameInDiscussion = "";
        }
        resolveSenderName(context, postMessage, sentSuccessListener);
    }

    /**
     * Runs the room lookup and getLoginUserEmpSync off the main thread, then hands the same
     * message object to the listener on the main thread. Messages whose to is not a discussion
     * room with an org code pass through unchanged; for those that are, mOrgId is set even when no
     * employee is found.
     */
    @SuppressLint("StaticFieldLeak")
    private static void resolveSenderName(final Context context, final PostTypeMessage postMessage, final PostTypeMessageListener sentSuccessListener) {
        new AsyncTask<Void, Void, PostTypeMessage>() {
            @Override
            protected PostTypeMessage doInBackground(Void... voids) {
                final BingRoom room = BingRoomManager.getInstance().findRoomById(context, postMessage.to);
                if (room != null && SourceType.DISCUSSION == room.mSourceType && !StringUtils.isEmpty(room.mOrgCode)
                        && postMessage instanceof ChatPostMessage) {
                    final Employee employee = AtworkApplication.getLoginUserEmpSync(room.mOrgCode);
                    ((ChatPostMessage) postMessage).mOrgId = room.mOrgCode;
                    if (employee != null) {
                        ((ChatPostMessage) postMessage).mMyNameInDiscussion = employee.getShowName();
                    }
                }
                return postMessage;
            }

            @Override
            protected void onPostExecute(PostTypeMessage result) {
                sentSuccessListener.onPostTypeMessage(result);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Order of steps: remove the undone ids from the room's in-memory sets, delete their unread
     * rows, store the undo event, update the message cache, tell the detail view, clear any
     * floating notice or at mark pointing at them, and only then broadcast refreshes so listeners
     * read the updated state.
     */
    public void onBingUndo(final BingUndoEventMessage eventBean) {
        String bingId = eventBean.to;

        final BingRoom room = BingRoomManager.getInstance().findRoomById(AtworkApplication.baseContext, bingId);
        if (room != null) {
            room.mRefusedUserIds.removeAll(eventBean.mEnvIds);
            room.mReadUserIds.removeAll(eventBean.mEnvIds);
        }

        // Wrapped in a HashSet because the DAO takes a set; duplicate ids in mEnvIds collapse to
        // one.
        BingUnreadDao.getInstance().deleteUnreadMessages(bingId, new HashSet<>(eventBean.mEnvIds));

        BingAsyncStore.getInstance().saveUndoEvent(eventBean);

        MessageCache.getInstance().onUndo(eventBean);

        com.selnotro.atwork.modules.bing.fragment.BingDetailFragment.broadcastUndoReply(new ArrayList<>(eventBean.mEnvIds));

        BingRoomManager.getInstance().clearFloatingNoticeOnUndo(eventBean);
        BingRoomManager.getInstance().clearAtMarkIfListed(bingId, eventBean.mEnvIds);

        BingBroadcastSender.sendTotalRefresh();
        BingBroadcastSender.sendBingCountRefresh();
    }

    /**
     * The at mark is cleared only when one of the undone delivery ids is the one that set it;
     * undoing other replies keeps the mark.
     */
    private void clearAtMarkIfListed(String bingId, List<String> deliveryIds) {
        final BingRoom room = findRoomById(AtworkApplication.baseContext, bingId);
        if (room != null && room.mIsUrgent) {
            if (deliveryIds.contains(room.mFromName)) {
                room.mIsUrgent = false;
                room.mFromName = null;
            }
        }
    }

    /**
     * With notify set, the request is submitted at once; otherwise the media file at
     * body.mediaPath is uploaded first and VoiceRequestUploadCallback, registered under the same
     * id, receives the request and the callback.
     */
    public void sendBingRequest(
            Context context,
            BingRequest bingRequest,
            ApiSuccessCallback callback) {

        if (bingRequest.notify) {
            submitBingRequest(context, bingRequest, callback);
        } else {
            // A random UUID serves as the upload's id and as the key for looking up its
            // listener.
            String filePath = UUID.randomUUID().toString();

            MediaCenterNetManager.uploadFile(context, MediaRequestBuilder.create()
                    .setType(MediaCenterNetManager.FILE_UPLOAD_TYPE)
                    .setMsgId(filePath)
                    .setFilePath(bingRequest.body.mediaPath)
                    .setRetryable(false));

            // A listener is added only when none is registered yet for this id and the VOICE type.
            if (MediaCenterNetManager.getUploadListener(filePath, MediaCenterNetManager.UploadType.VOICE) == null) {
                MediaCenterNetManager.addUploadListener(new VoiceRequestUploadCallback(filePath, bingRequest, callback));
            }
        }
    }

    /**
     * Fills the display avatar and name from the discussion when toType is DISCUSSION, else from
     * the target user; internal discussions also get the org code and the login user's employee
     * name. On success the returned post is parsed and saved as a reply before the callback runs
     * on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void submitBingRequest(
            final Context context,
            final BingRequest bingRequest,
            final ApiSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                if ("DISCUSSION".equals(bingRequest.toType)) {
                    final Discussion discussion = DiscussionManager.getInstance()
                            .loadDiscussion(context, bingRequest.to, false);
                    if (discussion != null) {
                        bingRequest.body.setDisplayAvatar(discussion.mAvatar);
                        bingRequest.body.setDisplayName(discussion.mName);
                        if (discussion.isInternalDiscussion()) {
                            bingRequest.body.setOrgCode(discussion.mOrgId);
                            final Employee employee = AtworkApplication.getLoginUserEmpSync(discussion.mOrgId);
                            if (employee != null) {
                                bingRequest.body.setMyNameInDiscussion(employee.getShowName());
                            }
                        }
                    }
                } else {
                    final User user = UserManager.getInstance().findUserById(context, bingRequest.to, bingRequest.toDomain);
                    if (user != null) {
                        bingRequest.body.setDisplayAvatar(user.mAvatar);
                        bingRequest.body.setDisplayName(user.getShowName());
                    }
                }

                final ApiResponse response = BingApi.sendBingBody(context, bingRequest);

                // The reply is saved on the background thread, so it is in BingReplyMessageDao
                // before callback.onSuccess runs.
                if (response.isRequestSuccess()) {
                    final BingPostMessage bingMessage = (BingPostMessage) JsonUtil.parsePostTypeMessage(response.result);
                    if (bingMessage != null) {
                        BingReplyMessageDao.getInstance().saveReply(context, bingMessage);
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Finds the earliest deliveryTime among cached messages, asks BingReplyMessageDao for messages
     * relative to it, adds them to the cache and returns the union of both. Example: cached times
     * 300, 100, 200 give 300, then 100, and 200 leaves it at 100. With an empty cache the value
     * passed stays -1.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadPendingMessages(final Context context,
                                    final String bingId,
                                    SuccessCallback<List<? extends ChatPostMessage>> callback) {
        new AsyncTask<Void, Void, List<? extends ChatPostMessage>>() {

            @Override
            protected List<? extends ChatPostMessage> doInBackground(Void... voids) {
                final Set<ChatPostMessage> cachedMessages = MessageCache.getInstance().getMessages(bingId);

                // -1 marks that no message has been seen yet, so the first message's time is taken
                // as the starting minimum.
                long lastDeliveryTime = -1L;
                for (ChatPostMessage message : cachedMessages) {
                    if (-1L == lastDeliveryTime) {
                        lastDeliveryTime = message.deliveryTime;
                        continue;
                    }

                    if (message.deliveryTime < lastDeliveryTime) {
                        lastDeliveryTime = message.deliveryTime;
                    }
                }

                final List<ChatPostMessage> databaseMessages = BingReplyMessageDao.getInstance().loadPendingMessages(context, bingId, lastDeliveryTime);

                // The loaded messages are stored in MessageCache as well, so the next call starts
                // from an earlier time.
                MessageCache.getInstance().putMessages(bingId, new HashSet<>(databaseMessages));

                // Merging into a Set drops messages the cache already held, as decided by
                // ChatPostMessage's equals.
                cachedMessages.addAll(databaseMessages);

                return new ArrayList<>(cachedMessages);
            }

            @Override
            protected void onPostExecute(List<? extends ChatPostMessage> messages) {
                callback.onSuccess(messages);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * The callback can receive null when no room has this id.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadRoomAsync(
            final Context context,
            final String bingId,
            final SuccessCallback<BingRoom> callback) {
        new AsyncTask<Void, Void, BingRoom>() {

            @Override
            protected BingRoom doInBackground(Void... voids) {
                return findRoomById(context, bingId);
            }

            @Override
            protected void onPostExecute(BingRoom room) {
                callback.onSuccess(room);
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Loads the list on first use, which reads several DAOs, so calling it on the main thread can
     * block. The scan is linear and returns the first room whose mBingId equals bingId, or null;
     * bingId must be non-null.
     */
    @Nullable
    public BingRoom findRoomById(Context context, String bingId) {
        ensureRoomsLoaded(context);

        for (BingRoom room : bingRooms) {
            if (bingId.equals(room.mBingId)) {
                return room;
            }
        }

        return null;
    }

    /**
     * A null or empty room list is passed to the callback unfiltered.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadFilteredRooms(final Context context,
                                  final BingTopFilter topFilter,
                                  final BingSecondFilter secondFilter,
                                  SuccessCallback<List<BingRoom>> callback) {
        new AsyncTask<Void, Void, List<BingRoom>>() {
            @Override
            protected List<BingRoom> doInBackground(Void... voids) {
                final List<BingRoom> rooms = getRooms(context);
                if (!CollectionUtil.isEmpty(rooms)) {
                    return filterRooms(context, rooms, topFilter, secondFilter);
                }
                return rooms;
            }

            @Override
            protected void onPostExecute(List<BingRoom> rooms) {
                callback.onSuccess(rooms);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * With both filters at ALL the same list instance is returned, not a copy. Otherwise each room
     * must pass every active filter. Example: NEW with RECEIVE keeps a room that is not confirmed
     * or has refused users, and that was not sent by the login user.
     */
    private List<BingRoom> filterRooms(Context context, List<BingRoom> allRooms, BingTopFilter topFilter, BingSecondFilter secondFilter) {
        if (BingTopFilter.ALL == topFilter && BingSecondFilter.ALL == secondFilter) {
            return allRooms;
        }

        final List<BingRoom> filteredRooms = new ArrayList<>();
        for (BingRoom room : allRooms) {
            if (BingTopFilter.STAR == topFilter && !room.mIsFavorite) {
                continue;
            }

            // NEW drops a room only when it is confirmed and also has no refused users, so either
            // condition keeps it.
            if (BingTopFilter.NEW == topFilter
                    && BingRoom.ConfirmStatus.NOT_CONFIRMED != room.getConfirmStatus(context)
                    && !room.hasRefusedUsers()) {
                continue;
            }

            if (BingSecondFilter.SEND == secondFilter && !room.isFromSelf(context)) {
                continue;
            }

            if (BingSecondFilter.RECEIVE == secondFilter && room.isFromSelf(context)) {
                continue;
            }

            filteredRooms.add(room);
        }
        return filteredRooms;
    }

    /**
     * Called for its side effect of loading the list; the return value of getRooms is discarded.
     */
    public void ensureRoomsLoaded(Context context) {
        getRooms(context);
    }

    /**
     * Double-checked lazy load under sLock: reads all stored bing posts and the favorite ids,
     * builds one room per post in DAO order and publishes the list through the volatile field.
     * Callers receive the live list, not a copy.
     */
    public List<BingRoom> getRooms(Context context) {
        if (bingRooms == null) {
            synchronized (sLock) {
                if (bingRooms == null) {
                    List<BingPostMessage> bingMessages =
                            BingMessageDao.getInstance().getBingMessages(context);
                    // Favorites are read fresh here instead of through getStarBingIds, so a full
                    // load reflects the current favorite table.
                    List<String> starredBingIds = BingFavorDao.getInstance().getFavorMessageIds();
                    List<BingRoom> roomList = new ArrayList<>();
                    for (BingPostMessage chatMessage : bingMessages) {
                        BingRoom room = buildRoom(context, starredBingIds, chatMessage);
                        roomList.add(room);
                    }
                    bingRooms = roomList;
                }
            }
        }

        return bingRooms;
    }

    /**
     * Loads favorites once and keeps them; not synchronized, and not refreshed until clear sets
     * the field back to null.
     */
    private List<String> getStarBingIds() {
        if (starBingIds == null) {
            starBingIds = new ArrayList<>();
            final List<String> starredBingIds =
                    BingFavorDao.getInstance().getFavorMessageIds();
            starBingIds.addAll(starredBingIds);
        }
        return starBingIds;
    }

    /**
     * Combines per-room data from several stores into a room derived from the post. Example:
     * members A, B and C with receipts only from B give mUnconfirmedUserIds A and C.
     */
    private BingRoom buildRoom(
            Context context,
            List<String> starredBingIds,
            BingPostMessage chatMessage) {
        final BingRoom room = BingRoom.fromPostMessage(chatMessage);

        List<String> unsentDeliveryIds = BingReplyMessageDao.getInstance().loadUnsentMessageIds(room.mBingId);
        // Ids from loadUnsentMessageIds go into mReadUserIds, the same set addUnreadMessageId
        // feeds at runtime.
        room.mReadUserIds.addAll(unsentDeliveryIds);

        List<BingAtRecord> atDeliveryIds = BingUnreadDao.getInstance().loadUnread(room.mBingId);
        List<String> refusedUserIds = BingAtRecord.toDeliveryIds(atDeliveryIds);
        room.mRefusedUserIds.addAll(refusedUserIds);

        // The at record found among the unread records sets the urgent mark and its delivery id,
        // matching what markAtMe does for new replies.
        BingAtRecord urgentBing = BingAtRecord.findAtRecord(atDeliveryIds);
        if (urgentBing != null) {
            room.mIsUrgent = true;
            room.mFromName = urgentBing.mDeliveryId;
        }

        if (starredBingIds.contains(room.mBingId)) {
            room.mIsFavorite = true;
        }

        final List<String> readUserIds =
                BingReceiptDao.getInstance().getReceiverIds(room.mBingId);
        // Members with no stored receipt for this bing are unconfirmed; onBingNotify removes the
        // operator at runtime and saves a receipt so a later rebuild agrees.
        for (BingMember member : chatMessage.mMemberList) {
            if (!readUserIds.contains(member.mUserId)) {
                room.mUnconfirmedUserIds.add(member.mUserId);
            }
        }

        // These lists are assigned by reference, so the room and the post share the same list
        // objects.
        room.mMemberList = chatMessage.mMemberList;
        room.mLinkList = chatMessage.mLinkList;
        room.mAttachList = chatMessage.mAttachList;

        return room;
    }

    /**
     * The user id and domain come from the message's sender; defaultSenderName is passed as the
     * content ShowNameHelper starts from.
     */
    public void showSenderName(final TextView textView, final ChatPostMessage refreshBean, @Nullable final String defaultSenderName) {
        ShowNameHelper.setDisplayName(ViewLoadOptions.create()
                .setTextView(textView)
                .setUserId(refreshBean.from)
                .setDomainId(refreshBean.mFromDomain)
                .setContent(defaultSenderName)
                .setClickable(true));
    }

    /**
     * Reports true when the room is not found; false only when the room's status is NOT_CONFIRMED.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkRoomConfirmed(final String bingId, final SuccessCallback<Boolean> callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isConfirmed = true;
                Context context = AtworkApplication.baseContext;
                BingRoom room = findRoomById(context, bingId);
                if (room != null) {
                    BingRoom.ConfirmStatus status = room.getConfirmStatus(context);
                    isConfirmed = (BingRoom.ConfirmStatus.NOT_CONFIRMED != status);
                }
                return isConfirmed;
            }

            @Override
            protected void onPostExecute(Boolean isConfirmed) {
                callback.onSuccess(isConfirmed);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * For the login user the text becomes the sent-by title with the me string highlighted, and
     * ShowNameHelper is not used. Other users get the blue color resource through setPosition
     * before the name is resolved.
     */
    @SuppressLint("StaticFieldLeak")
    public void showSenderView(final ViewLoadOptions viewLoadOptions) {
        final Context context = viewLoadOptions.mTextView.getContext();

        if (User.isLoginUser(context, viewLoadOptions.mUserId)) {
            viewLoadOptions.mTextView.setText(context.getString(R.string.bing_msg_send_title, context.getString(R.string.me)));
            BingMessageUtil.setHighlightText(viewLoadOptions.mTextView, context.getString(R.string.me));
            return;
        }

        viewLoadOptions.setPosition(R.color.common_blue_bg);
        ShowNameHelper.setDisplayName(viewLoadOptions);
    }

    /**
     * Adds or removes the bing id in BingFavorDao according to toStick on the background thread,
     * then reports through BingCallback on the main thread. The cached room's mIsFavorite and
     * starBingIds are not changed here.
     */
    @SuppressLint("StaticFieldLeak")
    public void stickBing(
            final String bingId,
            final String bingDomainId,
            final boolean toStick,
            final BingCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                HandleBingRequest handleBingRequest = HandleBingRequest.create()
                        .setBingId(bingId)
                        .setBingDomainId(bingDomainId);

                if (toStick) {
                    handleBingRequest.setOperation(HandleBingRequest.BingHandleType.STICK);
                } else {
                    handleBingRequest.setOperation(HandleBingRequest.BingHandleType.UN_STICK);
                }

                ApiResponse response = new ApiResponse().markNetSuccess();
                BasicResponseJSON json = new BasicResponseJSON();
                json.status = 0;
                response.setResultResponse(json);

                if (response.isRequestSuccess()) {
                    if (toStick) {
                        BingFavorDao.getInstance().addFavor(bingId);
                    } else {
                        BingFavorDao.getInstance().removeFavor(bingId);
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Sends a COMPLETED operation that carries the login user's avatar and name, plus the employee
     * display name for the room's org when the room has an org code; the callback runs on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void completeBing(final BingRoom room, final ApiSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... voids) {

                final HandleBingRequest request = HandleBingRequest.create()
                        .setBingId(room.mBingId)
                        .setBingDomainId(room.mFromDomain)
                        .setOperation(HandleBingRequest.BingHandleType.COMPLETED)
                        .setMyAvatar(LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext).mAvatar)
                        .setMyName(LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext).mName);
                if (!StringUtils.isEmpty(room.mOrgCode)) {
                    final Employee employee = AtworkApplication.getLoginUserEmpSync(room.mOrgCode);
                    if (employee != null) {
                        request.setMyNameInDiscussion(employee.getShowName());
                    }
                }

                return BingApi.handleBing(AtworkApplication.baseContext, request);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Only COMPLETED notices are handled; any other operation is ignored. The operator is removed
     * from the room's unconfirmed users, and when the operator is the login user the room's unread
     * rows and any floating bing post are cleared.
     */
    public void onBingNotify(final BingNotifyMessage eventBean, final boolean fromCompleted) {
        if (BingNotifyMessage.Operation.COMPLETED == eventBean.mOperation) {
            final String bingId = eventBean.mBingId;
            final String targetDomain = eventBean.mToDomain;

            BingRoom room = findRoomById(AtworkApplication.baseContext, bingId);
            if (room != null) {
                room.mUnconfirmedUserIds.remove(eventBean.mOperator);
            }

            UserHandleInfo userHandleInfo = new UserHandleInfo();
            userHandleInfo.mUserId = eventBean.mOperator;
            userHandleInfo.mDomainId = targetDomain;

            if (User.isLoginUser(AtworkApplication.baseContext, eventBean.mOperator)) {
                BingUnreadDao.getInstance().deleteByBingId(bingId);

                BingRoomManager.getInstance().clearFloatingNoticeForBing(bingId);
            }

            final BingConfirmChatMessage bingConfirmMessageBean =
                    BingConfirmChatMessage.newBingConfirmChatMessage(AtworkApplication.baseContext, eventBean, bingId, targetDomain, userHandleInfo);

            // saveChatMessage skips unread tracking for BingConfirmChatMessage, so the confirm
            // message is stored without adding a reply notice.
            saveChatMessage(bingConfirmMessageBean, fromCompleted);

            // The receipt is stored under the bing id, the same key buildRoom passes to
            // getReceiverIds, so a later rebuild counts the operator as confirmed.
            final ReceiptMessage receiptMessage = new ReceiptMessage();
            receiptMessage.msgId = bingId;
            receiptMessage.timestamp = eventBean.deliveryTime;
            receiptMessage.receiveFrom = eventBean.mOperator;
            BingReceiptDao.getInstance().saveReceipts(CollectionUtil.wrapAsList(receiptMessage));

            BingFragmentHelper.onMessagesReceived(CollectionUtil.wrapAsList(bingConfirmMessageBean));

            // With fromCompleted the UI is refreshed through broadcasts and the list helper;
            // otherwise only the login user's own completion drops the bing from the message and
            // reply caches.
            if (fromCompleted) {
                BingBroadcastSender.sendTotalRefresh();
                BingBroadcastSender.sendBingCountRefresh();

                BingFragmentHelper.refreshBingList();
            } else {
                if (User.isLoginUser(AtworkApplication.baseContext, eventBean.mOperator)) {
                    BingMessageCache.getInstance().removeMessage(eventBean.mBingId);
                    BingReplyCache.getInstance().removeMessage(eventBean.mBingId);
                    BingMessageCache.getInstance().removeMessage(eventBean.mBingId);
                }
            }
        }
    }

    /**
     * Notification runs first, and the post is saved in every case, whether or not a notification
     * was shown.
     */
    public void onNewBingPost(final BingPostMessage targetMessage, final boolean needCheck, final boolean TEMP_needShowBadge) {
        // A post with an empty to is treated as targeted at its sender.
        if(StringUtils.isEmpty(targetMessage.to)) {
            targetMessage.to = targetMessage.from;
        }

        notifyIfNeeded(targetMessage, needCheck, TEMP_needShowBadge);

        BingRoomManager.getInstance().saveNewBingPost(AtworkApplication.baseContext, targetMessage);
    }

    /**
     * Gates in order: the global bing notify flag, the badge flag, then the target type. A post to
     * a user notifies only with exactly one member and a sender other than the target, so a post
     * with two members gives no notification. Discussion posts pass; other target types never
     * notify.
     */
    private void notifyIfNeeded(
            BingPostMessage targetMessage,
            boolean needCheck,
            boolean TEMP_needShowBadge) {

        if (!AppConfig2.bingNotifyEnabled) {
            return;
        }

        if (!TEMP_needShowBadge) {
            return;
        }

        if (ParticipantType.User == targetMessage.mToType) {
            if (targetMessage.mMemberList != null && 1 == targetMessage.mMemberList.size() && !targetMessage.from.equals(targetMessage.to)) {
                showBingNotification(targetMessage, needCheck);
            }
        } else if (ParticipantType.Discussion == targetMessage.mToType) {
            showBingNotification(targetMessage, needCheck);
        }
    }

    /**
     * The fetched notice and the session entry are always updated; the added notice, session
     * refresh and popup or system notification follow only when needCheck is true.
     */
    private void showBingNotification(
            BingPostMessage targetMessage,
            boolean needCheck) {
        FileSizeFormatter.notifyMessageFetched(AtworkApplication.baseContext, targetMessage, needCheck);
        SessionManager.getInstance().addMessageOnce(targetMessage, needCheck);

        if (needCheck) {
            FileSizeFormatter.notifyMessageAdded(targetMessage);
            ChatHelper.refreshSessions();
            handleNewBingMessage(targetMessage);
        }
    }

    /**
     * The room id is the message's to. Unread tracking runs first and may read the incoming read
     * status; then the status is set to Sended and the message saved to the DAO and MessageCache.
     */
    public void saveChatMessage(final ChatPostMessage chatPostMessage, final boolean fromCompleted) {
        final String bingId = chatPostMessage.to;
        recordIncomingMessage(chatPostMessage, fromCompleted, bingId);

        chatPostMessage.chatStatus = ChatStatus.Sended;

        BingReplyMessageDao.getInstance().saveReply(AtworkApplication.baseContext, chatPostMessage);
        MessageCache.getInstance().putMessage(bingId, chatPostMessage);
    }

    /**
     * Confirm messages and undone messages leave no unread or notice record.
     */
    private void recordIncomingMessage(
            ChatPostMessage chatPostMessage,
            boolean fromCompleted,
            String bingId) {
        if (chatPostMessage instanceof BingConfirmChatMessage) {
            return;
        }

        if (chatPostMessage.isUndo()) {
            return;
        }

        BingRoomManager.getInstance().addUnreadMessageId(bingId, chatPostMessage.deliveryId);

        // A message counts as loaded history when it is not from a completed fetch and is not
        // Unread. Example: fromCompleted false with read Unread still gets a notice; fromCompleted
        // true always does.
        boolean fromLoading =
                !fromCompleted && ReadStatus.Unread != chatPostMessage.read;

        if (!fromLoading) {
            handleReplyNotice(chatPostMessage, bingId, fromCompleted);
        }
    }

    /**
     * Messages from the login user get no notice. Others get UNREAD, and text messages that
     * mention the login user become AT and set the room's at mark. With fromCompleted, a
     * notification is shown when the room was sent by the login user or the message is an at
     * message, at most once per message.
     */
    private void handleReplyNotice(ChatPostMessage chatPostMessage, String bingId, boolean fromCompleted) {
        BingRoomReplyNotice replyNotice = BingRoomReplyNotice.NOTHING;

        Context context = AtworkApplication.baseContext;

        if (!User.isLoginUser(context, chatPostMessage.from)) {
            replyNotice = BingRoomReplyNotice.UNREAD;

            boolean hasBadge = false;

            // hasBadge records that the notification was already shown so the at branch below does
            // not show it again.
            if (fromCompleted) {
                final BingRoom room = BingRoomManager.getInstance().findRoomById(context, bingId);
                if (room != null && room.isFromSelf(context)) {
                    BingRoomManager.getInstance().handleNewBingMessage(chatPostMessage);
                    hasBadge = true;
                }
            }

            if (chatPostMessage instanceof TextChatMessage) {
                final TextChatMessage textChatMessageBean = (TextChatMessage) chatPostMessage;
                if (textChatMessageBean.isAtMe(context)) {
                    BingRoomManager.getInstance().markAtMe(bingId, textChatMessageBean.deliveryId);

                    replyNotice = BingRoomReplyNotice.AT;

                    if (fromCompleted && !hasBadge) {
                        BingRoomManager.getInstance().handleNewBingMessage(textChatMessageBean);
                    }
                }
            }
        }

        // The notice is written to BingUnreadDao and its delivery id added to the room, keeping
        // storage and the in-memory room in step.
        if (BingRoomReplyNotice.NOTHING != replyNotice) {
            BingUnreadDao.getInstance().insertUnreadNotice(bingId, chatPostMessage.deliveryId, replyNotice);

            BingRoomManager.getInstance().addReplyNoticeId(bingId, chatPostMessage.deliveryId);
        }
    }

    /**
     * Keeps input order; bingParts must be non-null. A part that is neither type is dropped.
     */
    public List<BingHyperlink> filterHyperlinks(List<BingPart> bingParts) {
        final List<BingHyperlink> hyperlinks = new ArrayList<>();
        for (BingPart bingPart : bingParts) {
            if (bingPart instanceof BingHyperlink) {
                hyperlinks.add((BingHyperlink) bingPart);
            }
        }
        return hyperlinks;
    }

    /**
     * Same pattern as filterHyperlinks for attachments; order is kept and bingParts must be
     * non-null.
     */
    public List<BingAttachment> filterAttachments(List<BingPart> bingParts) {
        final List<BingAttachment> attachments = new ArrayList<>();
        for (BingPart bingPart : bingParts) {
            if (bingPart instanceof BingAttachment) {
                attachments.add((BingAttachment) bingPart);
            }
        }
        return attachments;
    }

    /**
     * Skips AbsolutelyRead messages and marks the rest LocalRead, then sends one read ack per
     * sender. Example: replies d1 and d2 from A and d3 from B give two acks, one with d1 and d2
     * and one with d3. All changed messages are saved in one batch at the end.
     */
    public void markMessagesRead(final Context context, final BingRoom bingRoomDto, final List<ChatPostMessage> bingMessages) {
        if (CollectionUtil.isEmpty(bingMessages)) {
            return;
        }

        final List<ChatPostMessage> pendingSave = new ArrayList<>();

        final BasicUserInfo basicUserInfo = LoginUserInfo.getInstance().getLoginUserBasic(context);

        // Both maps are keyed by sender and filled in the same loop, so they hold the same keys.
        final Map<String, List<String>> persons = new HashMap<>();
        final Map<String, List<ChatPostMessage>> personMsg = new HashMap<>();

        for (ChatPostMessage chatPostMessage : bingMessages) {
            if (ReadStatus.AbsolutelyRead.equals(chatPostMessage.read)) {
                continue;
            }

            chatPostMessage.read = ReadStatus.LocalRead;
            pendingSave.add(chatPostMessage);

            final String userId = chatPostMessage.from;
            if (!persons.containsKey(userId)) {
                persons.put(userId, new ArrayList<>());
            }
            persons.get(userId).add(chatPostMessage.deliveryId);

            if (!personMsg.containsKey(userId)) {
                personMsg.put(userId, new ArrayList<>());
            }
            personMsg.get(userId).add(chatPostMessage);
        }

        for (final Map.Entry<String, List<String>> entry : persons.entrySet()) {
            final List<String> messageIds = entry.getValue();
            final String receiverId = entry.getKey();
            if (!messageIds.isEmpty()) {
                final AckPostMessage ackPostMessage =
                        AckPostMessage.createReadAckPostMessage(
                                messageIds,
                                basicUserInfo.mUserId,
                                ParticipantType.User,
                                basicUserInfo.mDomainId,
                                receiverId,
                                ParticipantType.User,
                                bingRoomDto.mFromDomain,
                                0,
                                bingRoomDto.mBingId);
                // bingFrom carries the room id, which onAckMessages compares with a floating
                // reply's to.
                ackPostMessage.bingFrom = bingRoomDto.mBingId;

                ImSocketService.sendPost(ackPostMessage);
                // The messages are stored under the ack's deliveryId so the receipt for that ack
                // can be matched to the exact messages it covered.
                MessageReceiptCache.getInstance().putMessages(ackPostMessage.deliveryId, personMsg.get(receiverId));
            }
        }

        BingAsyncStore.getInstance().saveMessages(pendingSave);
    }

    /**
     * The count comes from BingUnreadDao on the background thread and is delivered on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void getUnreadCount(final SuccessCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                return BingUnreadDao.getInstance().countUnread();
            }

            @Override
            protected void onPostExecute(Integer unreadCount) {
                callback.onSuccess(unreadCount);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Lists are emptied before being nulled, so any caller still holding the list returned by
     * getRooms sees it empty; the next access reloads rooms and favorites from storage.
     */
    public void clear() {
        if (bingRooms != null) {
            bingRooms.clear();
            bingRooms = null;
        }

        if (starBingIds != null) {
            starBingIds.clear();
            starBingIds = null;
        }

        floatingMessage = null;
    }
}
