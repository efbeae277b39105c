package com.selnotro.atwork.modules.aboutme.fragment;

import android.support.v4.app.Fragment;

/**
 * The "my account" page as its parts see it.
 */
public interface MyAccountContract {

    interface MyAccountView {
        /** The fragment showing the page. */
        Fragment getFragment();
    }
}
