package com.selnotro.atwork.modules.group.module;

/**
 * How picked chats get the messages: forwarded copies of received ones, or new ones sent.
 */
public enum TransferMessageMode {
    FORWARD, SEND
}
