/*
 * Lets an owner be handed the listener that handles long presses on chat items.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatItemLongClickListenerHolder {

    void setChatItemLongClickListener(ChatItemLongClickListener listener);
}
