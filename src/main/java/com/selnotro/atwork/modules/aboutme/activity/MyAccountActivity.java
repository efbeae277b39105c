/*
 * Hosts MyAccountFragment as the single fragment of a SingleFragmentActivity, which asks
 * createFragment for it; the activity adds nothing beyond its launch intent.
 */
package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutme.fragment.MyAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The login user's own account page, shown by MyAccountFragment.
 */
public class MyAccountActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyAccountFragment();
    }
}
