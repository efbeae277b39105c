package com.selnotro.atwork.modules.main.manager;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the screen a launch asked for (a link, a share, a notification) while the user still has
 * to log in, so it can be opened over the main screen afterwards.
 */
public class MainActionManager {

    private static final MainActionManager sInstance = new MainActionManager();

    private Intent mActionIntent;

    public static MainActionManager getInstance() {
        return sInstance;
    }

    /**
     * The pending screen, or null when there is none.
     */
    public synchronized Intent getActionIntent(Context context) {
        return mActionIntent;
    }

    public synchronized void clearAction() {
        mActionIntent = null;
    }
}
