/*
 * Runs Bing database reads and writes off the main thread, each as an AsyncTask on the dbSource
 * executor inherited from BaseDbService. Writes go to the reply, Bing message and unread DAOs with
 * no result reported. The load and search methods hand their results to a caller callback in
 * onPostExecute, on the main thread. Both search loaders merge Bing messages with stored replies
 * and wrap each one through toSearchItems.
 */
package com.selnotro.atwork.modules.chat.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.BingMessageDao;
import com.velbevan.db.service.dao.BingReceiptDao;
import com.velbevan.db.service.dao.BingReplyMessageDao;
import com.velbevan.db.service.dao.BingUnreadDao;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BingAsyncStore extends BaseDbService {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static BingAsyncStore instance = new BingAsyncStore();

    private BingAsyncStore() {
    }

    public static BingAsyncStore getInstance() {
        return instance;
    }

    /**
     * 异步保存回复消息
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMessage(Context context, ChatPostMessage chatPostMessage) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // The Boolean result of saveReply is not read by anything.
                return BingReplyMessageDao.getInstance().saveReply(context, chatPostMessage);
            }

        }.executeOnExecutor(dbSource);
    }

    /**
     * Stores a Bing post itself, as opposed to saveMessage, which goes to the reply DAO.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveBingMessage(Context context, BingPostMessage bingPostMessage) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                BingMessageDao.getInstance().saveBingMessage(context, bingPostMessage);
                return null;
            }

        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveMessages(List<ChatPostMessage> chatPostMessages) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Writes the whole list in one DAO call rather than one task per message.
                return BingReplyMessageDao.getInstance().saveReplies(chatPostMessages);
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void clearBingUnread(String bingId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                BingUnreadDao.getInstance().deleteByBingId(bingId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs only after the delete has finished, so the count refresh sees the removed
                // rows.
                BingBroadcastSender.sendBingCountRefresh();
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveUndoEvent(BingUndoEventMessage undoEventMessage) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The undo is recorded through the reply DAO, not the Bing message DAO.
                BingReplyMessageDao.getInstance().saveUndoEvent(undoEventMessage);
                return null;
            }

        }.executeOnExecutor(dbSource);
    }

    /**
     * requestKey is handed back as given, letting the caller match a result to the request that
     * asked for it.
     */
    public interface SearchCallback {
        void onResult(String requestKey, List<SearchBingItem> result);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadSearchItems(Context context, String requestKey, String bingId, SearchCallback callback) {

        new AsyncTask<Void, Void, List<SearchBingItem>>() {

            @Override
            protected List<SearchBingItem> doInBackground(Void... voids) {
                // Runs on the dbSource thread, so these DAO calls do not block the UI.
                List<ChatPostMessage> chatPostMessages = BingMessageDao.getInstance().getBingChatMessages(context, bingId);
                List<ChatPostMessage> replyMessages = BingReplyMessageDao.getInstance().searchReplies(context, bingId);

                // Replies are appended after the Bing messages with no re-sort, so the list keeps
                // the two DAO orders one after the other; the list returned by getBingChatMessages
                // must accept addAll.
                chatPostMessages.addAll(replyMessages);
                return toSearchItems(chatPostMessages);
            }

            @Override
            protected void onPostExecute(List<SearchBingItem> result) {
                callback.onResult(requestKey, result);
            }
        }.executeOnExecutor(dbSource);
    }

    @NonNull
    private List<SearchBingItem> toSearchItems(List<ChatPostMessage> chatPostMessages) {
        List<SearchBingItem> searchBingItems = new ArrayList<>();
        for (ChatPostMessage chatPostMessage : chatPostMessages) {
            SearchBingItem searchBingItem = new SearchBingItem();
            if (chatPostMessage instanceof BingPostMessage) {
                searchBingItem.setBingMessage((BingPostMessage) chatPostMessage);
            } else {
                searchBingItem.setChatMessage(chatPostMessage);
            }

            searchBingItems.add(searchBingItem);
        }

        return searchBingItems;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadSortedSearchItems(Context context, String requestKey, String bingId, SearchCallback callback) {
        new AsyncTask<Void, Void, List<SearchBingItem>>() {

            @Override
            protected List<SearchBingItem> doInBackground(Void... voids) {
                List<ChatPostMessage> chats = BingMessageDao.getInstance().getBingReplies(context, bingId);
                List<ChatPostMessage> replyMessages = BingReplyMessageDao.getInstance().loadReplies(context, bingId);

                chats.addAll(replyMessages);
                // The arguments are swapped, giving the reverse of DateUtils.compare's order on
                // deliveryTime: if it sorts ascending, messages at times 100 and 200 come out as
                // 200, 100.
                Collections.sort(chats, (o1, o2) -> DateUtils.compare(o2.deliveryTime, o1.deliveryTime));

                return toSearchItems(chats);
            }

            @Override
            protected void onPostExecute(List<SearchBingItem> result) {
                callback.onResult(requestKey, result);
            }

        }.executeOnExecutor(dbSource);
    }

    /**
     * Same request-key pattern as SearchCallback, for BingWithContactSearch results.
     */
    public interface ContactSearchCallback  {
        void onResult(String requestKey, List<BingWithContactSearch> result);
    }

    @SuppressLint("StaticFieldLeak")
    public void searchWithContacts(Context context, String requestKey, String bingId, ContactSearchCallback callback) {
        new AsyncTask<Void, Void, List<BingWithContactSearch>>() {
            @Override
            protected List<BingWithContactSearch> doInBackground(Void... voids) {
                return BingMessageDao.getInstance().getBingSearchResults(context, bingId);
            }

            @Override
            protected void onPostExecute(List<BingWithContactSearch> results) {
                callback.onResult(requestKey, results);
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadReceipts(String deliveryId, SuccessCallback<List<ReceiptMessage>> callback) {
        new AsyncTask<Void, Void, List<ReceiptMessage>>() {

            @Override
            protected List<ReceiptMessage> doInBackground(Void... voids) {
                return BingReceiptDao.getInstance().getReceipts(deliveryId);
            }

            @Override
            protected void onPostExecute(List<ReceiptMessage> receipts) {
                // The receipts reach the callback on the main thread exactly as the DAO returned
                // them.
                callback.onSuccess(receipts);
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void markAllRead(String bingId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Sets the read status of the Bing's messages to AbsolutelyRead through one DAO
                // call; unlike clearBingUnread, no count broadcast follows.
                BingMessageDao.getInstance().updateReadStatus(bingId, ReadStatus.AbsolutelyRead);
                return null;
            }
        }.executeOnExecutor(dbSource);
    }
}
