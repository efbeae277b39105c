package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 会议记录的结果; intValue is what the meeting table stores in status_.
 */
public enum MeetingStatus {

    SUCCESS(0),

    FAILED(1);

    private final int value;

    MeetingStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
