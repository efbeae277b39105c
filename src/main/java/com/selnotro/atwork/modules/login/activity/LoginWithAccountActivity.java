package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginWithAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts a single LoginWithAccountFragment: login for the user already known on this device.
 */
public class LoginWithAccountActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, LoginWithAccountActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new LoginWithAccountFragment();
    }
}
