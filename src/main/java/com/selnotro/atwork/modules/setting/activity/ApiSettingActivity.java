/*
 * Launches and hosts the API address settings screen. start opens this activity from any Context,
 * and createFragment supplies a new ApiSettingFragment as its only content.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.ApiSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ApiSettingActivity extends SingleFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ApiSettingActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected Fragment createFragment() {
        return new ApiSettingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
