/*
 * Forwards screen-on, screen-off and user-present broadcasts to the single listener given at
 * construction and ignores other actions.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.listener.ScreenStateListener;

public class ScreenReceiver extends BroadcastReceiver {
    /**
     * May be null; each branch checks it before calling.
     */
    private ScreenStateListener listener;

    public ScreenReceiver(ScreenStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (listener != null) {
                listener.onScreenOn();
            }
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (listener != null) {
                listener.onScreenOff();
            }
        }
        else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (listener != null) {
                listener.onScreenUserPresent();
            }
        }
    }
}
