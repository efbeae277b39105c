package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 连接请求; it carries no body.
 */
public class ConnectTypeMessage extends Message {
}
