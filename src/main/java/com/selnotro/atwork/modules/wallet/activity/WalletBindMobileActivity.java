/*
 * Opens the wallet's mobile-binding screen, passing an int action under EXTRA_ACTION for
 * WalletBindMobileFragment to read.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.ui.WalletBindMobileFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletBindMobileActivity extends SingleFragmentActivity {

    /**
     * action is meant to be one of BindMobileAction's values, INIT (0) or MODIFY (1); this method
     * passes any int through unchecked.
     */
    public static Intent newIntentWithAction(Context context, int action) {

        Intent it = new Intent(context, WalletBindMobileActivity.class);
        it.putExtra(EXTRA_ACTION, action);
        return it;
    }

    @Override
    protected Fragment createFragment() {
        return new WalletBindMobileFragment();
    }

    public static String EXTRA_ACTION = "data_action";

    public static class BindMobileAction {
        public static int INIT = 0;
        public static int MODIFY = 1;
    }

}
