/*
 * Starts the SMS compose screen through an ACTION_SENDTO smsto: intent that carries the text in
 * sms_body.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the SMS app with a message to a number.
 */
public class SmsHelper {

    public static void sendSms(Context context, String phone, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (null == phone ? "" : phone)));
        intent.putExtra("sms_body", text);
        // NEW_TASK lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Without an SMS app, the exception's message is toasted instead.
            ToastUtil.showToast(e.getMessage());
        }
    }
}
