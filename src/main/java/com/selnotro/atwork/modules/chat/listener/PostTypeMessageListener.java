/*
 * Receives one PostTypeMessage, the supertype that ChatPostMessage also extends.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

public interface PostTypeMessageListener {

    void onPostTypeMessage(PostTypeMessage postTypeMessage);
}
