package com.selnotro.atwork.utils;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Puts the unread count on the launcher icon badge through the notification, on the launchers
 * that read it from there (a vendor "extraNotification" object with setMessageCount). Elsewhere
 * it does nothing.
 */
public class BadgeUtil {

    public static void setBadge(Notification notification, int count) {
        if (null == notification) {
            return;
        }
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            if (null == extraNotification) {
                return;
            }
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            // Not such a launcher: no badge.
        }
    }
}
