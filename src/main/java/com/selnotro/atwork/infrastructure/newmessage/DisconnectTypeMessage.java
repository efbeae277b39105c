package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 断开连接; it carries no body.
 */
public class DisconnectTypeMessage extends Message {
}
