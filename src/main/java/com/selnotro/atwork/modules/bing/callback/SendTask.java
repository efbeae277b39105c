package com.selnotro.atwork.modules.bing.callback;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

/**
 * 消息请求任务
 *
 */
public interface SendTask {

    /**
     * 开始
     */
    void start();

    /**
     * 发送
     */
    void send(ChatMessage chatMessage);
}
