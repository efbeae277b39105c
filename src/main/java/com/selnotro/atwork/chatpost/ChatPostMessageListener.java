/*
 * Callback contract for receiving a posted chat message.
 */
package com.selnotro.atwork.chatpost;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

public interface ChatPostMessageListener {

    void onPostMessage(ChatPostMessage msg);
}
