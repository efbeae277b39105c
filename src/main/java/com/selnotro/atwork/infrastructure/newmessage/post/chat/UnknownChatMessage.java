package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A chat message of a body type this build does not know; shown as a placeholder.
 */
public class UnknownChatMessage extends ChatPostMessage {
}
