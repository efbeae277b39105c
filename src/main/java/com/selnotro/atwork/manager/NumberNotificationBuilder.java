/*
 * A notification builder that remembers the count passed to setNumber. Below Honeycomb it copies
 * that count onto the built notification's number field.
 */
package com.selnotro.atwork.manager;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NumberNotificationBuilder extends NotificationCompat.Builder {

    protected int mNumber;

    public NumberNotificationBuilder(Context context) {
        super(context);
    }

    @Override
    public NotificationCompat.Builder setNumber(int number) {
        super.setNumber(number);
        // Kept so that build() can apply the count on older platform versions.
        mNumber = number;
        return this;
    }

    @Override
    public Notification build() {
        Notification notification = super.build();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification.number = mNumber;
        }
        return notification;
    }

}
