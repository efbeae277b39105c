package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeLockFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts GestureCodeLockFragment, which reads "action_route_class" (the screen to open once
 * unlocked, or none to return RESULT_OK) and "action_close_switch" (1 when the lock is being
 * turned off).
 */
public class GestureCodeLockActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, Class routeClass, int closeSwitch) {
        Intent intent = new Intent(context, GestureCodeLockActivity.class);
        intent.putExtra("action_route_class", routeClass);
        intent.putExtra("action_close_switch", closeSwitch);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeLockFragment();
    }
}
