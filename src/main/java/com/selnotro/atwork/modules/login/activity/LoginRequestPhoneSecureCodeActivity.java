/*
 * Single-fragment screen whose only job is to hand the base activity a new
 * LoginRequestPhoneSecureCodeFragment whenever it asks for its fragment.
 */
package com.selnotro.atwork.modules.login.activity;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginRequestPhoneSecureCodeFragment;
import com.selnotro.atwork.support.NoFilterSingleFragmentActivity;

public class LoginRequestPhoneSecureCodeActivity extends NoFilterSingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginRequestPhoneSecureCodeFragment();
    }
}
