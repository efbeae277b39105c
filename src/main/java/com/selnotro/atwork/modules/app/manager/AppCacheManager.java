package com.selnotro.atwork.modules.app.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.modules.app.fragment.AppFragment;

/**
 * The app center's cached list. Clearing it makes the app center load its apps again.
 */
public class AppCacheManager {

    public static void clearCache() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext)
                .sendBroadcast(new Intent(AppFragment.ACTION_CLEAR_APP_CACHE));
    }
}
