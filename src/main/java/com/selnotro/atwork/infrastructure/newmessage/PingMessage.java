package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 心跳; it carries no body.
 */
public class PingMessage extends Message {
}
