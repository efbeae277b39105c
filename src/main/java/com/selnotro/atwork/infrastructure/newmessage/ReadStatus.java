package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 消息已读状态; intValue is what the message tables store in read_.
 */
public enum ReadStatus {

    Unread(0),

    LocalRead(1),

    AbsolutelyRead(2);

    private final int value;

    ReadStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
