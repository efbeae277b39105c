/*
 * Vibrates the device for a given number of milliseconds through the system Vibrator service. One
 * variant first checks that the service exists and reports a vibrator.
 */
package com.selnotro.atwork.modules.voip.feedback;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {

    /**
     * Uses the service without checks, unlike vibrateIfAvailable; vibrating needs the VIBRATE
     * permission.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * As vibrate, but does nothing on a device without a vibrator.
     */
    public static void vibrateIfAvailable(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vib && vib.hasVibrator()) {
            vib.vibrate(milliseconds);
        }
    }
}
