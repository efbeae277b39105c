package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The launcher: hosts a single LoginFragment. The intent extras become the fragment's arguments,
 * so ACCOUNT_SWITCH reaches it.
 */
public class LoginActivity extends SingleFragmentActivity {

    public static final String ACCOUNT_SWITCH = "ACCOUNT_SWITCH";

    /**
     * @param accountSwitch true when opened from the known-account page; back then returns there
     */
    public static Intent getLoginIntent(Context context, boolean accountSwitch) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ACCOUNT_SWITCH, accountSwitch);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
