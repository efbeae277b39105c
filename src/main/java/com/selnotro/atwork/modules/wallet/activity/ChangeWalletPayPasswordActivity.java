/*
 * Opens the wallet pay-password change screen: newIntent builds a plain intent with no extras, and
 * createFragment hands the one hosted screen to ChangePayPasswordFragment.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.ui.ChangePayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ChangeWalletPayPasswordActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ChangeWalletPayPasswordActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePayPasswordFragment();
    }
}
