/*
 * Exposes the ChatDetailFragment.ChatModel of the screen that hosts the message list.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;

public interface ChatModelProvider {

    /**
     * 消息列表对应业务场景
     */
    ChatDetailFragment.ChatModel getChatModel();
}
