package com.selnotro.atwork.modules.aboutme.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.support.BaseFragment;

/**
 * The "me" tab. Other parts of the app ask it to reload through a local broadcast.
 */
public class MeFragment extends BaseFragment {

    public static final String ACTION_REFRESH_ME = "ACTION_REFRESH_ME";

    /**
     * Asks a shown "me" tab to show the current user and org data again.
     */
    public static void refresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext)
                .sendBroadcast(new Intent(ACTION_REFRESH_ME));
    }
}
