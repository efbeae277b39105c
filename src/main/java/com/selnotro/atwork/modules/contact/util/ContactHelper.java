package com.selnotro.atwork.modules.contact.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helpers of the contact pages.
 */
public class ContactHelper {

    public static final String ACTION_REFRESH_ORGANIZATION = "REFRESH_ORGANIZATION";

    /**
     * Asks the contact page to load the organisations again.
     */
    public static void sendRefreshOrganization(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_ORGANIZATION));
    }
}
