/*
 * Hosts the email sync settings screen, whose content is an EmailBackgroundSyncFragment. start
 * launches it from a Context, and createFragment returns a new instance of that fragment on each
 * call.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.EmailBackgroundSyncFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class EmailSyncSettingActivity extends SingleFragmentActivity {

    public static void start(Context context){
        Intent intent = new Intent(context, EmailSyncSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new EmailBackgroundSyncFragment();
    }
}
