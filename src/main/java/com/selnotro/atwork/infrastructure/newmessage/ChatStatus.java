package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 消息发送状态; intValue is what the message tables store in status_.
 */
public enum ChatStatus {

    Not_Send(0),

    Sending(1),

    Sended(2),

    UnDo(3);

    private final int value;

    ChatStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
