/*
 * Lets an owner be handed the ChatPostMessageListener that is used when resending messages.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.chatpost.ChatPostMessageListener;

public interface ReSendListenerHolder {

    void setReSendListener(ChatPostMessageListener chatPostMessageListener);
}
