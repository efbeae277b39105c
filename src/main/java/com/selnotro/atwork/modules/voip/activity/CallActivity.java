package com.selnotro.atwork.modules.voip.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Base of the call screens: one at a time, shown over the lock screen while it lasts.
 */
public abstract class CallActivity extends AtworkBaseActivity {

    /** A call screen exists. */
    public static boolean callActive = false;

    /** The call screen is shown, not minimised. */
    public static boolean isForeground = false;

    /** The call screen is being opened and has not shown its call yet. */
    public static boolean isOpening = false;

    private static CallActivity sCurrent;

    /**
     * Closes the call screen, if one is open.
     */
    public static void endCall() {
        if (null != sCurrent) {
            sCurrent.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        sCurrent = this;
        callActive = true;
        isOpening = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sCurrent == this) {
            sCurrent = null;
            callActive = false;
            isForeground = false;
        }
    }
}
