/*
 * Opens the gesture lock settings screen with an intent that carries no extras, and createFragment
 * returns a new GestureCodeManagerFragment.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts GestureCodeManagerFragment: turning the gesture lock on and off, changing the code.
 */
public class GestureCodeManagerActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, GestureCodeManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeManagerFragment();
    }
}
