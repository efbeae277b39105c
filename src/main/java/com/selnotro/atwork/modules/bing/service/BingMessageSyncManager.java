/*
 * When fewer than ten bing rooms are stored locally, this pulls offline bing posts from the server
 * and then pages through each post's history. The history is sorted per bing id into a
 * BingSyncResult as replies, notify messages and undo events. A result that succeeded and holds
 * posts is saved to the database and applied to BingRoomManager on the background thread. After
 * that, the callback gets the result on the main thread. fetchBingHistory fills one shared
 * OfflineMessageResult page by page and caches replies in BingReplyCache. applyBingSyncResult
 * flushes that cache once at the end.
 */
package com.selnotro.atwork.modules.bing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.ChatDbManager;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BingMessageSyncManager {


    /**
     * Marked volatile so that the unlocked first check in getInstance sees either null or a fully
     * built instance from another thread.
     */
    private static volatile BingMessageSyncManager instance;

    private static final Object sLock = new Object();


    public static BingMessageSyncManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new BingMessageSyncManager();
                }
            }
        }

        return instance;
    }


    /**
     * Returns at once when bing is disabled. Otherwise it reads the room list on the shared
     * executor and decides there whether a server pull is needed.
     */
    @SuppressLint("StaticFieldLeak")
    public void syncBingMessages() {

        Context context = AtworkApplication.baseContext;
        if (!AppConfig2.BING_ENABLED) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                List<BingRoom> roomList = BingRoomManager.getInstance().getRooms(context);

                // 本地 bing 数量不足时, 从最后一条的时间起向服务端拉取
                if (10 > roomList.size()) {

                    final long now = DateUtils.getCurrentTimeMillis();
                    // With no rooms, the pull starts from the current time. Otherwise it starts
                    // from the mDeliveryTime of the last room in the list, so seven rooms use the
                    // seventh room's time.
                    final long time = 0 >= roomList.size() ? now : roomList.get(roomList.size() - 1).mDeliveryTime;

                    // fetchBingMessages starts its own AsyncTask, so this background task only
                    // queues the fetch and returns.
                    getInstance().fetchBingMessages(time, new BingSyncCallback() {
                        @Override
                        public void onResult(BingSyncResult result) {

                        }
                    });


                }


                return null;
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());

    }

    public interface BingSyncCallback {
        void onResult(BingSyncResult result);
    }


    @SuppressLint("StaticFieldLeak")
    public void fetchBingMessages(long time, BingSyncCallback callback) {
        new AsyncTask<Void, Void, BingSyncResult>() {

            @Override
            protected BingSyncResult doInBackground(Void... params) {
                OfflineMessageResult offlineResult = BingApi.fetchOfflineMessages(AtworkApplication.baseContext, time, 10);

                BingSyncResult result = new BingSyncResult();
                // success mirrors the offline pull only. A failed or empty pull returns with empty
                // maps, so hasNewBingMessages is false and nothing is applied.
                result.success = offlineResult.success;

                if (offlineResult.success && offlineResult.offlineCount > 0) {

                    for (PostTypeMessage message : offlineResult.postTypeMessages) {
                        // 这里应该不会有其它类型的消息了
                        if (!(message instanceof BingPostMessage)) {
                            continue;
                        }

                        BingPostMessage bingPostMessage = (BingPostMessage) message;


                        BingReplyCache.getInstance().cacheMessage(bingPostMessage);

                        // Each post gets a fresh page result that starts as a failure. It becomes
                        // successful only if fetchBingHistory loads at least its first page.
                        OfflineMessageResult pageResult = new OfflineMessageResult();
                        pageResult.offlineCount = 0;
                        pageResult.success = false;

                        // The history lookup uses the sender's domain and falls back to the
                        // receiving domain when the sender's is empty.
                        String domainId = bingPostMessage.mFromDomain;
                        if (StringUtils.isEmpty(domainId)) {
                            domainId = bingPostMessage.mToDomain;
                        }

                        fetchBingHistory(AtworkApplication.baseContext, pageResult, bingPostMessage.mBingId, domainId,
                                -1);


                        // The first post whose history fails stops the loop. Posts already added
                        // stay in result and are still applied, because result.success still
                        // reflects the offline pull.
                        if (pageResult.success) {
                            result.addBingMessage(pageResult, bingPostMessage, pageResult.postTypeMessages);
                        } else {
                            break;
                        }
                    }

                    // Applying here, before onPostExecute, means the callback runs only after the
                    // messages are already saved.
                    if (result.hasNewBingMessages()) {
                        applyBingSyncResult(result);
                    }

                    return result;
                }


                return result;
            }

            @Override
            protected void onPostExecute(BingSyncResult bingSyncResult) {
                deliverResult(bingSyncResult);
            }


            protected void deliverResult(BingSyncResult result) {
                callback.onResult(result);

            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * For each post, saves it with its replies, then applies its notify messages and then its undo
     * events, and flushes pending database work. A post with no replies passes a null list, as
     * stored in the map. The reply cache is flushed once after all posts.
     */
    private void applyBingSyncResult(BingSyncResult result) {

        for (BingPostMessage bingPostMessage : result.bingPostMessages.values()) {
            List<ChatPostMessage> replies = result.replyMessages.get(bingPostMessage.mBingId);


            ChatDbManager.getInstance().saveBingMessages(CollectionUtil.wrapAsList(bingPostMessage), replies);

            List<BingNotifyMessage> notifyMessages = result.notifyMessages.get(bingPostMessage.mBingId);
            if (!CollectionUtil.isEmpty(notifyMessages)) {
                for (BingNotifyMessage notifyMessage : notifyMessages) {
                    BingRoomManager.getInstance().onBingNotify(notifyMessage, false);
                }
            }

            List<BingUndoEventMessage> undoEventMessages = result.undoEventMessages.get(bingPostMessage.mBingId);
            if (!CollectionUtil.isEmpty(undoEventMessages)) {
                for (BingUndoEventMessage undoEventMessage : undoEventMessages) {
                    BingRoomManager.getInstance().onBingUndo(undoEventMessage);
                }
            }

            ChatDbManager.getInstance().flushPending();
        }

        BingReplyCache.getInstance().flushMessages(false);


    }


    /**
     * Pages recursively. Each page is appended into result and its replies are cached, then the
     * next page is requested from the last message's deliveryTime. A failure on any page leaves
     * result.success false, while earlier pages stay in result.postTypeMessages.
     */
    public void fetchBingHistory(@NonNull Context context, @NonNull OfflineMessageResult result, @NonNull String bingId,
                                 @NonNull String fromDomain, @NonNull long time) {

        OfflineMessageResult pageResult = BingApi.fetchBingMessages(context, bingId, fromDomain, time);

        if (pageResult.success) {
            result.success = true;
            result.postTypeMessages.addAll(pageResult.postTypeMessages);

            result.readStatuses.putAll(pageResult.readStatuses);

            cacheReplies(pageResult);

            if (!isLastPage(pageResult)) {
                // The next page starts at the deliveryTime of the last message in this page.
                // Recursion goes one level deeper for each page until isLastPage holds.
                fetchBingHistory(context, result, bingId, fromDomain, pageResult.postTypeMessages.get(pageResult.postTypeMessages.size() - 1).deliveryTime);
            }
        } else {
            result.success = false;
        }


    }

    /**
     * Only chat messages of the bing reply type go into BingReplyCache. Other types in the page
     * are skipped here but stay in the result.
     */
    private void cacheReplies(OfflineMessageResult pageResult) {

        for (PostTypeMessage message : pageResult.postTypeMessages) {
            if (!(message instanceof ChatPostMessage)) {
                continue;
            }

            if (!message.isBingReplyType()) {
                continue;
            }

            BingReplyCache.getInstance().cacheMessage((ChatPostMessage) message);

        }

    }

    /**
     * A page reporting fewer than 100 messages ends the paging. For example, 99 stops and 100
     * requests another page.
     */
    public boolean isLastPage(OfflineMessageResult pageResult) {
        return 100 > pageResult.offlineCount;
    }


    /**
     * Collects one sync run, keyed by mBingId. addBingPost keeps only the last post seen for a
     * given id. The list maps create each id's list on its first add.
     */
    public static class BingSyncResult {
        /**
         * 否则是拉消息失败
         */
        public boolean success = false;

        public HashMap<String, BingPostMessage> bingPostMessages = new HashMap<>();
        public HashMap<String, List<ChatPostMessage>> replyMessages = new HashMap<>();
        public HashMap<String, List<BingNotifyMessage>> notifyMessages = new HashMap<>();
        public HashMap<String, List<BingUndoEventMessage>> undoEventMessages = new HashMap<>();

        public void addBingPost(BingPostMessage postMessage) {
            bingPostMessages.put(postMessage.mBingId, postMessage);
        }

        public void addReply(String bingId, ChatPostMessage replyMessage) {
            if (null == replyMessages.get(bingId)) {
                replyMessages.put(bingId, new ArrayList<>());
            }
            replyMessages.get(bingId).add(replyMessage);
        }

        public void addNotify(String bingId, BingNotifyMessage notifyMessage) {
            if (null == notifyMessages.get(bingId)) {
                notifyMessages.put(bingId, new ArrayList<>());
            }
            notifyMessages.get(bingId).add(notifyMessage);
        }

        public void addUndoEvent(String bingId, BingUndoEventMessage undoEventMessage) {
            if (null == undoEventMessages.get(bingId)) {
                undoEventMessages.put(bingId, new ArrayList<>());
            }
            undoEventMessages.get(bingId).add(undoEventMessage);
        }


        /**
         * True only when the offline pull succeeded and at least one post was added.
         */
        public boolean hasNewBingMessages() {
            return success && !MapUtil.isEmpty(bingPostMessages);
        }

        /**
         * Every message first goes through ChatDbManager.processMessage with the page result. Only
         * then is it sorted: chat messages are kept only when they are bing replies, and types
         * other than chat, notify and undo are processed but not collected.
         */
        public void addBingMessage(OfflineMessageResult pageResult, BingPostMessage bingPostMessage, List<PostTypeMessage> replyOrNotifyMessages) {

            addBingPost(bingPostMessage);

            for (PostTypeMessage message : replyOrNotifyMessages) {

                ChatDbManager.getInstance().processMessage(null, message, pageResult);

                if (message instanceof ChatPostMessage) {
                    if (message.isBingReplyType()) {
                        addReply(bingPostMessage.mBingId, (ChatPostMessage) message);
                    }
                    continue;
                }

                if (message instanceof BingNotifyMessage) {
                    addNotify(bingPostMessage.mBingId, (BingNotifyMessage) message);
                    continue;
                }

                if (message instanceof BingUndoEventMessage) {
                    addUndoEvent(bingPostMessage.mBingId, (BingUndoEventMessage) message);
                }
            }


        }
    }
}
