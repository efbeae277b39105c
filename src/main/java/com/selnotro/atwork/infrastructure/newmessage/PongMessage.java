package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 心跳应答: the server's reply to a ping; its JSON body is read into it.
 */
public class PongMessage extends HasBodyMessage {
}
