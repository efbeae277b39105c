/*
 * Gives the display text of a text message, never null.
 */
package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * The text a text message shows.
 */
public class ChatTextUtil {

    public static String getShowText(TextChatMessage message) {
        // Null content becomes "", so callers can pass the result straight on.
        return null == message.mContent ? "" : message.mContent;
    }
}
