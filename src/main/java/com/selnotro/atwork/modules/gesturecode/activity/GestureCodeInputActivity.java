/*
 * Starts the gesture code input screen with an int mode and shows an empty
 * GestureCodeInputFragment.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeInputFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts GestureCodeInputFragment, which reads the mode from "DATA_MODE".
 */
public class GestureCodeInputActivity extends SingleFragmentActivity {

    public static final String DATA_MODE = "DATA_MODE";

    /**
     * The mode goes in as an intent extra rather than as fragment arguments; the manager screen
     * passes 0 when a new code is set to turn the lock on.
     */
    public static Intent newIntent(Context context, int mode) {
        Intent intent = new Intent(context, GestureCodeInputActivity.class);
        intent.putExtra(DATA_MODE, mode);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeInputFragment();
    }
}
