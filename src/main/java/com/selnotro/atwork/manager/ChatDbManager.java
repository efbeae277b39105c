package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.velbevan.db.service.dao.BingMessageDao;
import com.velbevan.db.service.dao.BingReplyMessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the messages fetched from the server: bings and their replies. Replies met while a page
 * is processed wait until flushPending writes them in one go.
 */
public class ChatDbManager {

    private static final ChatDbManager instance = new ChatDbManager();

    private final List<ChatPostMessage> pendingReplies = new ArrayList<>();

    public static ChatDbManager getInstance() {
        return instance;
    }

    public void saveBingMessages(List<BingPostMessage> bingPostMessages, List<ChatPostMessage> replies) {
        Context context = AtworkApplication.baseContext;
        if (null != bingPostMessages) {
            for (BingPostMessage bingPostMessage : bingPostMessages) {
                BingRoomManager.getInstance().saveNewBingPost(context, bingPostMessage);
            }
        }
        if (null != replies && !replies.isEmpty()) {
            BingReplyMessageDao.getInstance().saveReplies(replies);
        }
    }

    /**
     * Gives a fetched message its sender's name from the page's identities when it carries none,
     * and keeps a bing reply for flushPending.
     */
    public void processMessage(String sessionId, PostTypeMessage message, OfflineMessageResult page) {
        if (!(message instanceof ChatPostMessage)) {
            return;
        }
        ChatPostMessage chatPostMessage = (ChatPostMessage) message;
        if (null == chatPostMessage.mMyName && null != page && null != page.identifyMap) {
            chatPostMessage.mMyName = page.identifyMap.get(chatPostMessage.from);
        }
        if (chatPostMessage.isBingReplyType()) {
            synchronized (pendingReplies) {
                pendingReplies.add(chatPostMessage);
            }
        }
    }

    public void flushPending() {
        List<ChatPostMessage> replies;
        synchronized (pendingReplies) {
            replies = new ArrayList<>(pendingReplies);
            pendingReplies.clear();
        }
        if (!replies.isEmpty()) {
            BingReplyMessageDao.getInstance().saveReplies(replies);
        }
    }
}
