/*
 * Hosts the text size settings screen. getIntent only builds an explicit Intent for callers such
 * as SettingFragment to start, and createFragment supplies a new TextSizeSettingFragment.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.TextSizeSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class TextSizeSettingActivity extends SingleFragmentActivity {

    public static final Intent getIntent(Context context){
        return new Intent(context, TextSizeSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new TextSizeSettingFragment();
    }
}
