/*
 * Wraps chat message and session database work so that callers on the main thread can fire writes
 * and get loaded lists back through callbacks. Most methods post an AsyncTask to the dbSource
 * executor from BaseDbService; saveMessages instead uses execute(), and clearSession runs on the
 * caller's thread. The loaders that feed a chat view pass their result through BurnMessageHelper
 * and resetStaleFileStatus in onPostExecute before calling LoadCallback. The by-id, typed and
 * latest loaders hand over the raw list. Deletes also cancel pending media transfers and notify
 * MessageEnvHelper.
 */
package com.selnotro.atwork.modules.chat.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velbevan.cache.ChatMessageCache;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.ChatDao;
import com.velbevan.db.service.dao.ChatMessageDao;
import com.velbevan.db.service.dao.SessionDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnMessageHelper;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.MessageEnvHelper;

import java.util.List;

public class ChatAsyncStore extends BaseDbService {

    /**
     * Eager instance; the private constructor below keeps it the only one.
     */
    private static ChatAsyncStore instance = new ChatAsyncStore();

    /**
     * 私有化构造函数以确保单例使用
     */
    private ChatAsyncStore() {
    }

    public static ChatAsyncStore getInstance() {
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    public void removeSession(Session session) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // The Boolean from removeSession is dropped, so callers get no signal of success.
                return SessionDao.getInstance().removeSession(session);
            }
        }.executeOnExecutor(dbSource);
    }

    /**
     * 清空聊天记录
     */
    public boolean clearSession(String targetId, boolean byLocal) {
        // Runs on the caller's thread: the in-memory messages of targetId go first, then the
        // stored session is cleared and its result returned, so a failed clear still leaves the
        // cache emptied.
        ChatMessageCache.getInstance().removeUserMessages(targetId);
        return SessionDao.getInstance().clearSession(targetId, byLocal);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveMessage(Context context, ChatPostMessage chatPostMessage) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // This is the context overload; saveMessage(ChatPostMessage) below calls the DAO
                // without one.
                return ChatMessageDao.getInstance().saveMessage(context, chatPostMessage);
            }
        }.executeOnExecutor(dbSource);
    }

    /** Writes the changed message over its stored copy, in the background. */
    public void updateMessage(Context context, ChatPostMessage chatPostMessage) {
        // A plain Runnable on dbSource, so there is no result and no main-thread step afterwards.
        dbSource.execute(() -> ChatMessageDao.getInstance().updateMessage(chatPostMessage));
    }

    public void saveMessage(ChatPostMessage chatPostMessage) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                return ChatMessageDao.getInstance().saveMessage(chatPostMessage);
            }
        }.executeOnExecutor(dbSource);
    }

    public void handleUndo(UndoEventMessage undoEventMessage) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // The task's Boolean is null here, and no onPostExecute reads it.
                ChatMessageDao.getInstance().applyUndo(undoEventMessage);
                return null;
            }
        }.executeOnExecutor(dbSource);
    }

    public interface LoadCallback {
        /**
         * Both lists arrive on the main thread, and result already has stale transfer statuses set
         * to failed.
         */
        void onLoaded(List<ChatPostMessage> result, List<ChatPostMessage> burnFinishMessages);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadMessages(Context context, String targetId, String orderBy, LoadCallback callback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... strings) {
                // orderBy goes to the DAO as given; searchMessages below passes null.
                return ChatMessageDao.getInstance().queryMessages(context, targetId, orderBy);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                // The burn-finish tips of expired burn messages are made from the result before
                // file statuses are reset and before the callback sees the list.
                List<ChatPostMessage> burnFinishMessages = BurnMessageHelper.extractExpiredBurnMessages(result, true);
                resetStaleFileStatus(result);
                callback.onLoaded(result, burnFinishMessages);
            }
        }.executeOnExecutor(dbSource);
    }

    // 已不在传输中的文件消息标记为失败
    private void resetStaleFileStatus(List<ChatPostMessage> chatPostMessages) {
        // This changes only the in-memory objects, on the main thread, and nothing is written
        // back, so the stored status stays as it was. For example, a file message stored as
        // DOWNLOADING whose deliveryId MediaCenterNetManager no longer reports as downloading
        // becomes DOWNLOAD_FAIL, and one stored as SENDING with no active upload becomes
        // SEND_FAIL.
        for (ChatPostMessage msg : chatPostMessages) {
            if (msg instanceof FileTransferChatMessage) {
                FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) msg;

                if (FileStatus.DOWNLOADING == fileTransferChatMessage.fileStatus) {
                    if (!MediaCenterNetManager.isDownloading(msg.deliveryId)) {
                        fileTransferChatMessage.fileStatus = FileStatus.DOWNLOAD_FAIL;
                    }
                }

                // Checked after the download branch; a message just set to DOWNLOAD_FAIL cannot
                // match SENDING, so at most one branch changes it.
                if (FileStatus.SENDING == fileTransferChatMessage.fileStatus) {
                    if (!MediaCenterNetManager.isUploading(msg.deliveryId)) {
                        fileTransferChatMessage.fileStatus = FileStatus.SEND_FAIL;
                    }
                }
            }
        }
    }

    /**
     * 加载包含某个消息之后的消息列表
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMessagesAfter(Context context, String targetId, long timestamp, int count, LoadCallback callback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... strings) {
                // timestamp and count go straight to the DAO, which decides the page's bounds and
                // size.
                return ChatMessageDao.getInstance().queryMessagesAfter(context, targetId, timestamp, count);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                // Same post-processing as loadMessages: burn tips first, then file statuses, then
                // the callback.
                List<ChatPostMessage> burnFinishMessages = BurnMessageHelper.extractExpiredBurnMessages(result, true);
                resetStaleFileStatus(result);
                callback.onLoaded(result, burnFinishMessages);
            }
        }.executeOnExecutor(dbSource);
    }

    public interface ListCallback {
        void onResult(List<ChatPostMessage> messages);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadMessagesByIds(Context context, String targetId, List<String> deliveryIds, ListCallback callback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... strings) {
                return ChatMessageDao.getInstance().queryMessagesByIds(context, targetId, deliveryIds);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                // Unlike the LoadCallback loaders, this list gets no burn extraction or
                // file-status reset.
                callback.onResult(result);
            }
        }.executeOnExecutor(dbSource);

    }

    @SuppressLint("StaticFieldLeak")
    public void loadFilteredMessages(Context context, String targetId, List<String> filteredIds, String keyword, long initTimestamp, LoadCallback callback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... strings) {
                // filteredIds, keyword and initTimestamp are all applied by the DAO query, not
                // here.
                return ChatMessageDao.getInstance().queryFilteredMessages(context, targetId, filteredIds, keyword, initTimestamp);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                List<ChatPostMessage> burnFinishMessages = BurnMessageHelper.extractExpiredBurnMessages(result, true);
                resetStaleFileStatus(result);
                callback.onLoaded(result, burnFinishMessages);
            }
        }.executeOnExecutor(dbSource);
    }

    public interface MessagesCallback {
        void onResult(String tag, List<ChatPostMessage> messages);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadTypedMessages(Context context, String tag, String targetId, String sessionType, MessagesCallback callback) {
        new AsyncTask<Void, Void, List<ChatPostMessage>>() {

            @Override
            protected List<ChatPostMessage> doInBackground(Void... voids) {
                // The DAO takes sessionType before targetId, the reverse of this method's
                // parameter order.
                return ChatMessageDao.getInstance().queryMessagesByType(context, sessionType, targetId);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                callback.onResult(tag, result);
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadLatestMessages(Context context, String targetId, ListCallback callback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... strings) {
                return ChatMessageDao.getInstance().queryLatestMessages(context, targetId);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveMessages(List<ChatPostMessage> messages) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // Posted with execute(), on AsyncTask's default executor rather than dbSource, so
                // it is not queued in order with this class's other database tasks.
                return ChatMessageDao.getInstance().saveMessages(messages);
            }
        }.execute();

    }

    /**
     * Reports the Boolean of a save or delete as one of two calls, on the main thread.
     */
    public interface CompletionCallback {
        void onSuccess();
        void onFailure();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveMessagesWithCallback(List<ChatPostMessage> messageList, CompletionCallback callback) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                return ChatMessageDao.getInstance().saveMessages(messageList);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The DAO's Boolean decides the branch: true calls onSuccess and false calls
                // onFailure.
                if (result) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteMessagesAndFiles(List<ChatPostMessage> messages, @Nullable CompletionCallback callback) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {

                // Uses removeMessages here, not saveMessages as in the two methods above.
                boolean success = ChatMessageDao.getInstance().removeMessages(messages);

                if (success) {
                    for (ChatPostMessage chatPostMessage : messages) {
                        // The transfer is cancelled only when the session of the message's target
                        // user still holds its deliveryId as a media id.
                        String currentUserId = FileSizeFormatter.getTargetUser(chatPostMessage).mUserId;
                        if (SessionManager.getInstance().hasMediaId(currentUserId, chatPostMessage.deliveryId)) {
                            MediaCenterNetManager.cancelTransfer(chatPostMessage.deliveryId);
                        }

                        // Runs for each removed message, whether or not a transfer was cancelled;
                        // if the removal failed, none of this loop runs.
                        MessageEnvHelper.onMessageDeleted(AtworkApplication.baseContext, chatPostMessage);
                    }
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // callback is @Nullable, so a delete without one still runs but reports nothing.
                if (null != callback) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.executeOnExecutor(dbSource);
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteEmergencyByIds(List<String> deliveryIds) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Goes through ChatDao rather than ChatMessageDao, with no callback and an ignored
                // result.
                return ChatDao.getInstance().deleteByIds(deliveryIds);
            }
        }.executeOnExecutor(dbSource);
    }

    /**
     * The session's messages whose searchable text holds the keyword, ignoring case; tag comes
     * back with them.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchMessages(Context context, String tag, String keyword, String sessionId, MessagesCallback callback) {
        new AsyncTask<Void, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(Void... voids) {
                List<ChatPostMessage> found = new java.util.ArrayList<>();
                // Both sides are lowercased with the default locale, so "Hello" matches the
                // keyword "hELLo"; keyword must not be null.
                String key = keyword.toLowerCase(java.util.Locale.getDefault());
                // Loads the whole session with no orderBy and filters in memory, so the cost grows
                // with the session's size; results keep the DAO's order.
                for (ChatPostMessage message : ChatMessageDao.getInstance().queryMessages(context, sessionId, null)) {
                    String text = message.getSearchAbleString();
                    // Messages with no searchable text are skipped rather than matched.
                    if (null != text && text.toLowerCase(java.util.Locale.getDefault()).contains(key)) {
                        found.add(message);
                    }
                }
                return found;
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> result) {
                callback.onResult(tag, result);
            }
        }.executeOnExecutor(dbSource);
    }
}
