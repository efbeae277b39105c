package com.selnotro.atwork.modules.group.module;

/**
 * How picked chats get the messages: forwarded copies of received ones, new ones sent, or all of
 * them merged into one merged forward (MultipartChatMessage).
 */
public enum TransferMessageMode {
    FORWARD, SEND, MULTIPART
}
