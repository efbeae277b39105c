/*
 * Hosts the message push settings screen around a new MessagePushSettingFragment. It gives callers
 * an Intent rather than starting itself.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.setting.fragment.MessagePushSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * 消息提醒设置
 */
public class MessagePushSettingActivity extends SingleFragmentActivity {


    private static final String TAG = "MessagePushSettingActivity";

    /**
     * Only builds the Intent, so the caller decides how to start it; SettingFragment passes it to
     * startActivity.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, MessagePushSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new MessagePushSettingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the in_from_left/out_to_right animation pair to the transition of the activity
        // that super.onBackPressed has just finished.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
