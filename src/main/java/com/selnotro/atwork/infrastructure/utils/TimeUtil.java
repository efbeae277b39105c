package com.selnotro.atwork.infrastructure.utils;

/**
 * Time helpers.
 */
public class TimeUtil {

    /**
     * Orders two times ascending, for sorting: negative when time1 is earlier, 0 when equal.
     */
    public static int compareTime(long time1, long time2) {
        return Long.compare(time1, time2);
    }
}
