package com.selnotro.atwork.modules.app.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.support.BaseFragment;

/**
 * The app center tab. Other parts of the app ask it to reload through local broadcasts.
 */
public class AppFragment extends BaseFragment {

    public static final String ACTION_REFRESH_APP_LIST = "ACTION_REFRESH_APP_LIST";

    public static final String ACTION_CLEAR_APP_CACHE = "ACTION_CLEAR_APP_CACHE";

    /**
     * Asks a shown app center to load its list again.
     */
    public static void refreshAppList() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext)
                .sendBroadcast(new Intent(ACTION_REFRESH_APP_LIST));
    }
}
