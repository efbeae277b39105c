package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Media of a call, as bits: a call may be both.
 */
public enum CallType {
    CallType_Audio(1), CallType_Video(2);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
