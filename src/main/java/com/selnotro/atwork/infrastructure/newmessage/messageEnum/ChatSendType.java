package com.selnotro.atwork.infrastructure.newmessage.messageEnum;

/**
 * Whether the login user sent or received a chat message.
 */
public enum ChatSendType {
    SENDER, RECEIVER
}
