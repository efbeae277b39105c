/*
 * Hosts the email settings screen. start launches it with an explicit Intent from the given
 * Context, and createFragment returns a new EmailSettingFragment whenever the base class needs its
 * content.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.EmailSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class EmailSettingActivity extends SingleFragmentActivity {

    public static void start(Context context){
        Intent intent = new Intent(context, EmailSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new EmailSettingFragment();
    }
}
