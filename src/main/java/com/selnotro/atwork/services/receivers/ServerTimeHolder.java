package com.selnotro.atwork.services.receivers;

/**
 * The device time at which the server time was last recorded, in milliseconds; 0 before the
 * first record.
 */
public class ServerTimeHolder {

    public static volatile long lastRecordedTime = 0L;
}
