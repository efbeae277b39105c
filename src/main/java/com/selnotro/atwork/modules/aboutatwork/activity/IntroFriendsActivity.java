/*
 * Opens the introduce-friends screen by hosting a new IntroFriendsFragment in the
 * SingleFragmentActivity base, and createIntent returns the explicit intent that callers start it
 * with.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.fragment.IntroFriendsFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class IntroFriendsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new IntroFriendsFragment();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, IntroFriendsActivity.class);
    }



}
