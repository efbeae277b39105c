/*
 * Opens the user's wallet home: newIntent builds an intent with no extras, and createFragment
 * supplies MyWalletFragment as the one screen this activity hosts. The persistable-state onCreate
 * override only forwards to the superclass.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.ui.MyWalletFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MyWalletActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MyWalletActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyWalletFragment();
    }


}
