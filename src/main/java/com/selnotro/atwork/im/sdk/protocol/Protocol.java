package com.selnotro.atwork.im.sdk.protocol;

import com.selnotro.atwork.infrastructure.newmessage.Message;

/**
 * One frame of the IM socket: its raw bytes, and the parts the parser steps read out of them.
 * <p>
 * Layout: byte 0 holds the type (high four bits) and the QoS level (low four bits), byte 1 the
 * digest's length n, then n digest bytes, a two-byte big-endian body length and the body.
 */
public class Protocol {

    private final byte[] content;

    private int type;

    private int qos;

    private byte[] digest = new byte[0];

    private byte[] body = new byte[0];

    private Message message;

    public Protocol(byte[] content) {
        this.content = content;
    }

    /**
     * The frame's raw bytes, as read or as to be sent.
     */
    public byte[] getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * The message decoded from the body; null until MessageStep ran, or for an unknown type.
     */
    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
