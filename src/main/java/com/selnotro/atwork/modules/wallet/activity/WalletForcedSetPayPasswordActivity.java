/*
 * Opens the screen that sets the wallet pay password, hosting WalletSetPayPasswordFragment and
 * passing it an int action and a code string.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.ui.WalletSetPayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletForcedSetPayPasswordActivity extends SingleFragmentActivity {

    /**
     * action is meant to be ForcedSetPayPasswordAction's INIT (0) or MODIFY (1); code goes under
     * EXTRA_CAPTURE_CODE, and neither value is checked here.
     */
    public static Intent newIntentWithCode(Context context, int action, String code) {

        Intent it = new Intent(context, WalletForcedSetPayPasswordActivity.class);
        it.putExtra(EXTRA_ACTION, action);
        it.putExtra(EXTRA_CAPTURE_CODE, code);
        return it;
    }

    @Override
    protected Fragment createFragment() {
        return new WalletSetPayPasswordFragment();
    }

    public static String EXTRA_ACTION = "data_action";
    public static String EXTRA_CAPTURE_CODE = "data_capture_code";

    public static class ForcedSetPayPasswordAction {
        public static int INIT = 0;
        public static int MODIFY = 1;
    }

}
