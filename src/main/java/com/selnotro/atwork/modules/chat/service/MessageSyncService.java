package com.selnotro.atwork.modules.chat.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.executor.ExecutorProvider2;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a chat's messages from the server ("roaming" history).
 */
public class MessageSyncService {

    /**
     * Fetches one page of the chat's messages between beginTime and endTime (-1: up to now) in the
     * background. The callback gets the chat messages of the page, and as second argument the
     * number of messages the server returned, which a caller compares with pageSize to know whether
     * another page may follow.
     *
     * @param types      the message types to fetch, comma separated
     * @param firstPage  whether this is the first page of the fetch
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryRomaingMessages(final Context context, final String domainId, final ParticipantType participantType,
                                            final String ownerId, final long beginTime, final long endTime, final String types,
                                            final String skipMessageId, final String order, final int pageSize, final boolean firstPage,
                                            final MessageApi.MessageFetchCallback callback) {
        new AsyncTask<Void, Void, OfflineMessageResult>() {
            @Override
            protected OfflineMessageResult doInBackground(Void... voids) {
                return MessageApi.loadMessages(context, types, skipMessageId, order, beginTime, endTime, domainId, participantType, ownerId, pageSize);
            }

            @Override
            protected void onPostExecute(OfflineMessageResult result) {
                if (!result.success) {
                    if (null != result.response) {
                        callback.onError(result.response.statusCode, result.response.result);
                    } else {
                        callback.onError(-1, null);
                    }
                    return;
                }

                List<ChatPostMessage> chatPostMessages = new ArrayList<>();
                if (null != result.postTypeMessages) {
                    for (PostTypeMessage message : result.postTypeMessages) {
                        if (message instanceof ChatPostMessage) {
                            chatPostMessages.add((ChatPostMessage) message);
                        }
                    }
                }
                callback.onMessagesFetched(chatPostMessages, result.offlineCount);
            }
        }.executeOnExecutor(ExecutorProvider2.getExecutor());
    }
}
