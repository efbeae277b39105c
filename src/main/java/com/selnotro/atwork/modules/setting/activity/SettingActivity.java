/*
 * Opens the settings screen. getIntent builds an explicit intent for this activity, and
 * createFragment gives the single-fragment base class a new SettingFragment to show.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.SettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts SettingFragment; answers RESULT_OK after a logout.
 */
public class SettingActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // Returns a new instance on each call, and it takes no arguments.
        return new SettingFragment();
    }
}
