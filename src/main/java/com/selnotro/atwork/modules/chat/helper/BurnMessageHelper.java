/*
 * Applies burn-after-reading rules to chat messages: whether the mode is active, whether a message
 * has expired, and pruning expired burn messages from lists. All expiry decisions are suspended
 * while the device clock differs from the last recorded server time by more than ten minutes.
 * During that time no message is treated as expired.
 */
package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.services.receivers.ServerTimeHolder;

import java.util.ArrayList;
import java.util.List;

public class BurnMessageHelper {
    /**
     * 是否支持阅后即焚, 服务端配置开启 且 当前处于阅后即焚的会话界面
     */
    public static boolean isBurnEnabled(){
        return DomainSettingsManager.getInstance().isBurnSupported() && ChatDetailActivity.sIsBurnMode;
    }

    /**
     * 消息是否过期
     */
    public static boolean isBurnExpired(ChatPostMessage message){
        return  message.isBurn() && !isClockSkewed() && message.isExpired();
    }

    /**
     * 当前时间与记录时间相差超过 10 分钟
     */
    public static boolean isClockSkewed(){
        // 1000 * 60 * 10 = 600000 ms. A gap of 11 minutes in either direction returns true, and
        // exactly 10 minutes returns false because the test is strict.
        return Math.abs(DateUtils.getCurrentTimeMillis() - ServerTimeHolder.lastRecordedTime) > 1000 * 60 * 10;
    }

    /**
     * Removes expired burn messages from messages in place and returns one burn-finish system
     * message for each one removed; undone messages are kept. When deleteMessage is true, the
     * removed messages and their files are also deleted from storage. With a skewed clock the list
     * is left untouched and an empty list is returned.
     */
    public static List<ChatPostMessage> extractExpiredBurnMessages(List<ChatPostMessage> messages, boolean deleteMessage){
        List<ChatPostMessage> burnFinishMessages = new ArrayList<>();
        List<ChatPostMessage> deleteMessages = new ArrayList<>();
        if (isClockSkewed()) {
            return burnFinishMessages;
        }

        for(ChatPostMessage message : messages){
            if(message.isBurn() && !message.isUndo() && message.isExpired()){
                deleteMessages.add(message);
                ChatPostMessage post = SystemMessageFactory.createBurnFinishMessage(message);
                burnFinishMessages.add(post);
            }
        }

        if(deleteMessage) {
            ChatAsyncStore.getInstance().deleteMessagesAndFiles(deleteMessages, null);
        }

        messages.removeAll(deleteMessages);
        return burnFinishMessages;
    }


    /**
     * Same filter as extractExpiredBurnMessages, but it only prunes the list in place, creating no
     * notices and deleting nothing from storage.
     */
    public static void removeExpiredBurnMessages(List<ChatPostMessage> messages) {
        if(isClockSkewed()) return;
        List<ChatPostMessage> deleteMessages = new ArrayList<>();
        for(ChatPostMessage message : messages){
            if(message.isBurn() && !message.isUndo() && message.isExpired()){
                deleteMessages.add(message);
            }
        }
        messages.removeAll(deleteMessages);
    }
}
