/*
 * Inflates the phone secure-code request layout and does nothing else with it: findViews looks up
 * no views, no listeners or data are set, and onBackPressed returns false without any other work.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseFragment;

public class LoginRequestPhoneSecureCodeFragment extends BaseFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_request_phone_secure_code, container,false);
    }

    @Override
    protected void findViews(View rootView) {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
