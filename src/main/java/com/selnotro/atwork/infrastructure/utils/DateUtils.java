package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Times are epoch milliseconds.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Uploaded behaviour logs are kept this many days.
     */
    public static final int LOG_RETENTION_DAYS = 7;

    /**
     * Behaviour logs never uploaded are kept this many days.
     */
    public static final int LOCAL_LOG_RETENTION_DAYS = 30;

    /**
     * Whether a time limit (epoch millis; 0 or less for none) has passed at now.
     */
    public static boolean isExpired(long now, long expiredTime) {
        return 0 < expiredTime && now > expiredTime;
    }

    /** Orders two times, the earlier first (as Long.compare). */
    public static int compare(long time1, long time2) {
        return Long.compare(time1, time2);
    }

    /** The time ttlDays days from now, in milliseconds. */
    public static long getExpireTime(long ttlDays) {
        return getCurrentTimeMillis() + ttlDays * 24L * 60 * 60 * 1000;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The same as {@link #getCurrentTimeMillis()}.
     */
    public static long getCurrentTime() {
        return getCurrentTimeMillis();
    }

    /**
     * The same as {@link #getCurrentTimeMillis()}.
     */
    public static long currentTime() {
        return getCurrentTimeMillis();
    }

    public static Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    /**
     * The time the given number of minutes from now.
     */
    public static long offsetTime(int minutes) {
        return getCurrentTimeMillis() + minutes * 60 * 1000L;
    }

    /**
     * The time the given number of days before now.
     */
    public static long getTimeBeforeDays(int days) {
        return getCurrentTimeMillis() - days * DAY_MILLIS;
    }

    /**
     * Start of the first day whose uploaded behaviour logs are kept: today's midnight less
     * LOG_RETENTION_DAYS days.
     */
    public static long getRetentionStart() {
        return getStartOfToday() - LOG_RETENTION_DAYS * DAY_MILLIS;
    }

    /**
     * Start of the first day whose local-only behaviour logs are kept: today's midnight less
     * LOCAL_LOG_RETENTION_DAYS days.
     */
    public static long getLocalLogCutoff() {
        return getStartOfToday() - LOCAL_LOG_RETENTION_DAYS * DAY_MILLIS;
    }

    private static long getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /**
     * The same as {@link #format(long, String)}.
     */
    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    /**
     * The same as {@link #format(long, String)}.
     */
    public static String formatTime(long time, String pattern) {
        return format(time, pattern);
    }

    /**
     * The pattern of a date alone.
     */
    public static String getDatePattern(Context context) {
        return "yyyy-MM-dd";
    }

    /**
     * The pattern of a date with its time of day, in the device's 12 or 24 hour style.
     */
    public static String getTimeFormat(Context context) {
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return "yyyy-MM-dd HH:mm";
        }
        return "yyyy-MM-dd hh:mm a";
    }

    /**
     * The header of a day in a timeline: "Today", "Yesterday", else the date (as given, in
     * getDatePattern's form).
     */
    public static String getTimelineLabel(Context context, long now, String date) {
        String pattern = getDatePattern(context);
        if (formatTime(now, pattern).equals(date)) {
            return context.getString(com.selnotro.atwork.R.string.today);
        }
        if (formatTime(now - DAY_MILLIS, pattern).equals(date)) {
            return context.getString(com.selnotro.atwork.R.string.yesterday);
        }
        return date;
    }
}
