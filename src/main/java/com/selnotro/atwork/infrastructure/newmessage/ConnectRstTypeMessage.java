package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 连接被重置; it carries no body.
 */
public class ConnectRstTypeMessage extends Message {
}
