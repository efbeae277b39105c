/*
 * Runs a one-time, paged pull of offline bing messages. It starts from the stored last delivery
 * time and does nothing once AppSettings marks the sync as done. pullOfflineMessages requests a
 * page, and its callback finishes, processes the page, retries a failure, or gives up.
 * processOfflineMessages sorts a page on a thread pool, saves it with read receipts and applies
 * notify, undo and ack messages. Its onPostExecute then stores the new delivery time and pulls
 * again. DataReceivingManager is marked handled with 3 at each pull and unmarked when the sync
 * ends, stalls or gives up.
 */
package com.selnotro.atwork.modules.bing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velbevan.db.service.dao.ReceiptBaseDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.user.MessageOwner;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.manager.ChatDbManager;
import com.selnotro.atwork.manager.DataReceivingManager;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.helper.BurnMessageHelper;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BingOfflineSyncManager {

    /**
     * Counts consecutive failed pulls and is reset by any success or when retries run out.
     */
    public int errorCount = 0;

    /**
     * Running total of messages in processed pages. It is only ever increased and is logged by
     * finishOfflineSync.
     */
    public int offlineCount;

    private static volatile BingOfflineSyncManager instance;

    private static final Object sLock = new Object();

    public static BingOfflineSyncManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new BingOfflineSyncManager();
                }
            }
        }

        return instance;
    }


    /**
     * Once finishOfflineSync has set the synced flag, every later call returns before any network
     * work.
     */
    public void syncOfflineMessages() {
        Context context = AtworkApplication.baseContext;
        if (!AppConfig2.BING_ENABLED) {
            return;
        }

        if (AppSettings.getInstance().isBingOfflineSynced(context)) {
            return;

        }

        long deliverTime = AppSettings.getInstance().getBingLastDeliveryTime(context);
        pullOfflineMessages(context, deliverTime);
    }


    public void pullOfflineMessages(final Context context, final long deliveryTime) {

        // Paired with markUnhandled in refreshOrgSession, which runs when sync finishes or retries
        // run out. The empty-token return below calls markUnhandled directly.
        DataReceivingManager.getInstance().markHandled(context, 3);


        final String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        if (TextUtils.isEmpty(accessToken)) {
            Logger.error("IM_SERVICE", "accessToken is missing, return");
            DataReceivingManager.getInstance().markUnhandled(context, 3);
            return;
        }


        // The callback gets the page and the delivery time to retry from. Failures are counted
        // across the retries, so there are three attempts in all: errors 1 and 2 retry, and error
        // 3 resets the count and gives up.
        BingApi.loadOfflineBingMessages(context, (result, nextDeliveryTime) -> {
            if (result.success) {
                errorCount = 0;
            } else {
                errorCount++;
            }

            if (result.success) {

                // An empty page, or a page that only returns the message at the requested time,
                // ends the sync without processing anything.
                if (isCaughtUp(deliveryTime, result)) {
                    finishOfflineSync(context, result);
                    return;
                }
                offlineCount += result.offlineCount;

                processOfflineMessages(context, deliveryTime, result);

            } else {
                if (3 > errorCount) {
                    Logger.error("IM_SERVICE", "get offline error times = " + errorCount);
                    pullOfflineMessages(context, nextDeliveryTime);

                } else {
                    errorCount = 0;
                    refreshOrgSession(context);

                }
            }
        }, deliveryTime);


    }

    @SuppressLint("StaticFieldLeak")
    private void processOfflineMessages(Context context, long deliveryTime, OfflineMessageResult result) {

        // Runs on AsyncTask's shared thread pool. Page handling is chained: the next pull starts
        // only from onPostExecute, so pages never overlap.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long start = System.currentTimeMillis();
                List<ReceiptMessage> receipts = new ArrayList<>();

                List<EventPostMessage> eventPostMessages = new ArrayList<>();
                List<NotifyPostMessage> notifyPostMessages = new ArrayList<>();
                List<AckPostMessage> ackPostMessages = new ArrayList<>();
                List<BingPostMessage> bingPostMessages = new ArrayList<>();
                List<ChatPostMessage> replyPostMessages = new ArrayList<>();

                for (PostTypeMessage postMessage : result.postTypeMessages) {

                    boolean isChatType = postMessage instanceof ChatPostMessage;
                    if (isChatType){
                        ChatPostMessage chat = (ChatPostMessage)postMessage;

                        // Expired burn messages and hidden chat messages are skipped entirely.
                        // They get no receipt, no cache entry and no save.
                        if (BurnMessageHelper.isBurnExpired(chat)) {
                            continue;
                        }

                        if (chat.isHide()) {
                            // 不展示的type消息, 不处理
                            continue;
                        }
                    }


                    // collectReceipts also sets read and play flags on the message, so it has to
                    // run before saveBingMessages stores it.
                    collectReceipts(receipts, postMessage, result);


                    // Posts are matched before the general chat check, so they are never mistaken
                    // for replies.
                    if (postMessage instanceof BingPostMessage) {
                        bingPostMessages.add((BingPostMessage) postMessage);
                        BingMessageCache.getInstance().cacheMessage((ChatPostMessage) postMessage);

                    } else if (isChatType) {
                        if (postMessage.isBingReplyType()){
                            ChatPostMessage replyMessage = (ChatPostMessage)postMessage;



                            replyPostMessages.add(replyMessage);
                            BingMessageCache.getInstance().cacheMessage(replyMessage);
                        }


                    } else if (postMessage instanceof BingNotifyMessage) {
                        notifyPostMessages.add((BingNotifyMessage) postMessage);

                    } else if (postMessage instanceof AckPostMessage) {

                        ackPostMessages.add((AckPostMessage) postMessage);

                    } else if (postMessage instanceof BingUndoEventMessage) {
                        eventPostMessages.add((BingUndoEventMessage) postMessage);
                    }

                }

                // Messages and receipts are stored first. Then come notify messages, the view
                // refresh, pending reads, undo events and acks, and finally a session refresh.
                ChatDbManager.getInstance().saveBingMessages(bingPostMessages, replyPostMessages);
                ReceiptBaseDao.getInstance().batchInsert(receipts);

                // 先处理 notify消息
                handleNotifyMessages(context, notifyPostMessages);

                refreshBingViews();



                if(AppConfig2.SESSION_CACHE_ENABLED){
                    SessionManager.getInstance().flushPendingReads();
                }

                // 处理 撤回消息
                handleUndoEvents(eventPostMessages);

                // 处理 ack消息
                handleAckMessages(ackPostMessages);

                ChatHelper.refreshSessions();

                Log.e("total", "TOTAL = " + (System.currentTimeMillis() - start));


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Runs on the main thread. A page with fewer than offlinePageSize messages
                // finishes the sync. Otherwise the last delivery time is stored before the next
                // pull, so a restart resumes from there. With no last message, the handled mark is
                // cleared and the sync stops without setting the synced flag.
                if (isLastPage(deliveryTime, result)) {
                    finishOfflineSync(context, result);
                } else {
                    PostTypeMessage lastPostTypeMessage = result.getLastMessage();
                    if (null != lastPostTypeMessage) {
                        AppSettings.getInstance().setBingLastDeliveryTime(context, lastPostTypeMessage.deliveryTime);
                        pullOfflineMessages(context, lastPostTypeMessage.deliveryTime);
                    } else {
                        DataReceivingManager.getInstance().markUnhandled(context, 3);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    private void refreshBingViews() {
        BingBroadcastSender.sendTotalRefresh();
        BingBroadcastSender.sendBingCountRefresh();

        BingFragmentHelper.refreshBingList();
    }

    /**
     * Looks up the read status by deliveryId. For READ (any case), a chat message is marked read,
     * a voice message is marked played, and a receipt is added. Any other status marks a voice
     * message unplayed. With no status at all, a chat message is still marked read: for example, a
     * null status on a voice message gives read set and play false. A JSONException drops only
     * this message's receipt.
     */
    private void collectReceipts(List<ReceiptMessage> receipts, PostTypeMessage postMsg, OfflineMessageResult result) {
        String compoundId = postMsg.deliveryId;

        String readType = result.readStatuses.get(compoundId);
        if (!TextUtils.isEmpty(readType) && "READ".equalsIgnoreCase(readType)) {

            try {
                if (postMsg instanceof ChatPostMessage) {
                    ((ChatPostMessage) postMsg).read = ReadStatus.AbsolutelyRead;

                    if (postMsg instanceof VoiceChatMessage) {
                        ((VoiceChatMessage) postMsg).play = true;
                    }
                }


                MessageOwner messageOwner = FileSizeFormatter.getMessageOwner(postMsg);

                receipts.add(createReceipt(compoundId, postMsg.from, messageOwner.mUserId));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (postMsg instanceof VoiceChatMessage) {
                ((VoiceChatMessage) postMsg).play = false;
            }
        }

        if (TextUtils.isEmpty(readType)) {
            if (postMsg instanceof ChatPostMessage) {
                ((ChatPostMessage) postMsg).read = ReadStatus.AbsolutelyRead;
            }
        }
    }


    /**
     * Flushes the message cache, stores the last delivery time when the page has one, and sets the
     * synced flag. refreshOrgSession then clears the handled mark taken in pullOfflineMessages.
     */
    private void finishOfflineSync(Context context, OfflineMessageResult result) {
        LogUtil.e("offline count", "offline count -----> " + offlineCount);
        LogUtil.e("IM_SERVICE", "消息拉取完毕");
        BingMessageCache.getInstance().flushMessages(false);


        PostTypeMessage lastPostTypeMessage = result.getLastMessage();
        if (null != lastPostTypeMessage) {
            AppSettings.getInstance().setBingLastDeliveryTime(context, lastPostTypeMessage.deliveryTime);
        }

        AppSettings.getInstance().setBingOfflineSynced(context);

        refreshOrgSession(context);
    }

    private boolean isLastPage(long deliveryTime, OfflineMessageResult result) {

        // A page of exactly offlinePageSize messages pulls again; any fewer ends the sync.
        return AppConfig2.offlinePageSize > result.offlineCount;
    }

    /**
     * One message counts as caught up only when its deliveryTime equals the requested one. For
     * example, a request at 5000 that returns a single message at 5000 finishes the sync, while
     * one at 5001 is processed.
     */
    private boolean isCaughtUp(long deliveryTime, OfflineMessageResult result) {
        if (0 == result.offlineCount) {
            return true;
        }

        return 1 == result.offlineCount && !CollectionUtil.isEmpty(result.postTypeMessages) && null != result.postTypeMessages.get(0) && deliveryTime == result.postTypeMessages.get(0).deliveryTime;
    }

    /**
     * Clears the handled mark, refreshes sessions and sends the local REFRESH_ORG_SESSION
     * broadcast.
     */
    private void refreshOrgSession(Context context) {
        DataReceivingManager.getInstance().markUnhandled(context, 3);

        ChatHelper.refreshSessions();

        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("REFRESH_ORG_SESSION"));
    }

    private ReceiptMessage createReceipt(String msgId, String receiveFrom, String sessionIdentifier) throws JSONException {
        ReceiptMessage receiptMessage = new ReceiptMessage();
        receiptMessage.msgId = msgId;
        // The timestamp is the local clock at the moment the receipt is built, not the message's
        // delivery time.
        receiptMessage.timestamp = System.currentTimeMillis();
        receiptMessage.receiveFrom = receiveFrom;
        receiptMessage.sessionIdentifier = sessionIdentifier;
        return receiptMessage;

    }

    /**
     * Handles only READ acks that come from bing and were sent by the logged-in user, compared
     * case-insensitively. Views are refreshed and BingRoomManager is told only when at least one
     * ack matched. The receipt batch is inserted even when it is empty.
     */
    public void handleAckMessages(List<AckPostMessage> ackPostMessages) {

        BasicUserInfo userInfo = LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext);

        List<ReceiptMessage> receipts = new ArrayList<>();
        List<AckPostMessage> ackMessages = new ArrayList<>();

        for (AckPostMessage ackPostMessage : ackPostMessages) {
            if (AckPostMessage.AckType.READ.equals(ackPostMessage.type) &&
                    ackPostMessage.from.equalsIgnoreCase(userInfo.mUserId) && ackPostMessage.isFromBing()){

                FileSizeFormatter.handleAckRead(ackPostMessage);

                BingMessageUtil.handleAckPost(ackPostMessage, false);
                ackMessages.add(ackPostMessage);

                List<ReceiptMessage> receiptMessages = FileSizeFormatter.createReceipts(ackPostMessage);
                if (!CollectionUtil.isEmpty(receiptMessages)) {
                    receipts.addAll(receiptMessages);
                }
            }
        }

        if (!CollectionUtil.isEmpty(ackMessages)) {
            BingBroadcastSender.sendTotalRefresh();
            BingBroadcastSender.sendBingCountRefresh();
            BingFragmentHelper.refreshBingList();

            BingRoomManager.getInstance().onAckMessages(ackMessages);
        }

        ReceiptBaseDao.getInstance().batchInsert(receipts);
    }

    private void handleUndoEvents(List<EventPostMessage> eventPostMessages) {

        for (EventPostMessage postMessage : eventPostMessages) {
            if (postMessage instanceof BingUndoEventMessage) {

                BingRoomManager.getInstance().onBingUndo((BingUndoEventMessage) postMessage);

            }
        }


    }


    /**
     * Only bing notify messages are passed on, each with false as the second argument.
     */
    private void handleNotifyMessages(Context context, List<NotifyPostMessage> notifyPostMessages) {
        for (NotifyPostMessage notifyPostMessage : notifyPostMessages) {

            if (notifyPostMessage instanceof BingNotifyMessage) {
                BingRoomManager.getInstance().onBingNotify((BingNotifyMessage)notifyPostMessage, false);

            }
        }

    }
}
