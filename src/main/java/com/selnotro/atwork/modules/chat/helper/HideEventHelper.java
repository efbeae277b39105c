/*
 * Applies a hide event to local chat state and strips hidden messages from lists. handleHideEvent
 * removes the listed messages from the cache and from storage, updates the session as if those
 * messages were undone, deletes the event's stored records, and only then notifies listeners. By
 * the time listeners hear of the event, the data is already hidden.
 */
package com.selnotro.atwork.modules.chat.helper;

import com.velbevan.cache.ChatMessageCache;
import com.velbevan.db.service.dao.ChatMessageDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.MessageEnvHelper;

import java.util.ArrayList;
import java.util.List;

public class HideEventHelper {

    public static void handleHideEvent(HideEventMessage hideEventMessage) {
        //隐藏会话下的相关消息
        String sessionId = FileSizeFormatter.getTargetUser(hideEventMessage).mUserId;
        hideMessagesLocally(hideEventMessage, sessionId);

        //更新会话
        SessionManager.getInstance().onUndoMessages(sessionId, hideEventMessage.mEnvIds);

        //删除该事件
        MessageEnvHelper.deleteEvents(AtworkApplication.baseContext, (ArrayList<String>) hideEventMessage.mEnvIds);

        //发送会话隐藏消息事件
        HideEventNotifier.notifyHidden(hideEventMessage);
    }

    /**
     * Clears the cache entries for the event's delivery ids as well as the stored messages, so
     * neither source still returns them.
     */
    private static void hideMessagesLocally(HideEventMessage hideEventMessage, String sessionId) {
        ChatMessageCache.getInstance().removeMessagesByDeliveryIds(sessionId, hideEventMessage.mEnvIds);
        ChatMessageDao.getInstance().hideMessages(hideEventMessage);
    }


    /**
     * 移除消息列表中, 应做隐藏处理的消息
     */
    public static void removeHiddenMessages(List<ChatPostMessage> messages){
        // Collects first and removes afterwards, because removing during the for-each loop would
        // throw ConcurrentModificationException.
        List<ChatPostMessage> hideMessages = new ArrayList<>();
        for(ChatPostMessage message : messages){
            if(message.isHide()){
                hideMessages.add(message);
            }
        }

        messages.removeAll(hideMessages);
    }
}
