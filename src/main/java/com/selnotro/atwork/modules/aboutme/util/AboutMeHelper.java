package com.selnotro.atwork.modules.aboutme.util;

import com.selnotro.atwork.modules.aboutme.fragment.MeFragment;

/**
 * Helpers of the "me" tab.
 */
public class AboutMeHelper {

    /**
     * The user's orgs or settings have changed: the "me" tab shows them again.
     */
    public static void refresh() {
        MeFragment.refresh();
    }
}
