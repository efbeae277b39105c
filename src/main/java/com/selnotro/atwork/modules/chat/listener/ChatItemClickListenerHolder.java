/*
 * Lets an owner be handed the listener that handles chat item taps.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatItemClickListenerHolder {

    void setChatItemClickListener(ChatItemClickListener listener);
}
