package com.selnotro.atwork.manager;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.IES;

/**
 * Entry to IES, the identity service that can hand the login screen a device's stored account.
 * The IES client library is not part of this build, so this is a plain stand-in: the service
 * never initializes, every login request reports that IES is unavailable and no account is
 * handed over, which leaves the user on the normal login form.
 */
public class IesManager {

    /**
     * Result of requestIesLogin when no IES service can be reached; 0 would mean success.
     */
    public static final int RESULT_IES_UNAVAILABLE = -1;

    private static IesManager sInstance = new IesManager();

    private IesManager() {
    }

    public static IesManager getInstance() {
        return sInstance;
    }

    /**
     * True when the IES client was set up for the activity.
     */
    public boolean initIes(Activity activity) {
        return false;
    }

    /**
     * Asks IES to sign in; 0 on success, otherwise an error code.
     */
    public int requestIesLogin(Activity activity) {
        return RESULT_IES_UNAVAILABLE;
    }

    /**
     * The account IES signed in with, or null when there is none.
     */
    @Nullable
    public IES getIes(Activity activity) {
        return null;
    }
}
