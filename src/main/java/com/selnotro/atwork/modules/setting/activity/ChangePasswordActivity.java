package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.ChangePasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts ChangePasswordFragment, which reads its mode, the old password and whether the user has
 * logged in on this device before from the intent extras.
 */
public class ChangePasswordActivity extends SingleFragmentActivity {

    public enum Mode {
        /** The user changes the password from the settings. */
        DEFAULT,
        /** The password must be changed right after the first login. */
        INIT_CHANGE
    }

    public static Intent newIntent(Context context, Mode mode, String oldPassword, boolean userLoginBefore) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("DATA_MODE", mode);
        intent.putExtra("DATA_OLD_PWD", oldPassword);
        intent.putExtra("DATA_USER_LOGIN_BEFORE", userLoginBefore);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
