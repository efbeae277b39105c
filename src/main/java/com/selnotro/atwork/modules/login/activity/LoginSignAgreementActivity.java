/*
 * Hosts the agreement-signing fragment, hands the back key to it, and lets any code in the process
 * close this screen with an in-process broadcast. The receiver is registered in onPause and
 * unregistered in onStart, onResume and onDestroy. As a result, sendClearShadowBroadcast finishes
 * only an instance that is paused or stopped.
 */
package com.selnotro.atwork.modules.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.modules.login.fragment.LoginSignAgreementFragment;
import com.selnotro.atwork.support.NoFilterSingleFragmentActivity;

public class LoginSignAgreementActivity extends NoFilterSingleFragmentActivity {

    /**
     * One action string shared by the sender, the intent filter and the receiver's check; it is a
     * non-final static, so all three read whatever value it holds at call time.
     */
    public static String clearShadowAction = "ACTION_CLEAR_OTHER_SHADOW";

    private LoginSignAgreementFragment signAgreementFragment;

    public static Intent newIntent(Context context){
        return new Intent(context, LoginSignAgreementActivity.class);
    }


    @Override
    protected Fragment createFragment() {
        signAgreementFragment = new LoginSignAgreementFragment();
        return signAgreementFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered from onPause until the next onStart or onResume. A clear
        // broadcast therefore finishes this screen only while another screen covers it.
        unregisterClearReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unregisterClearReceiver();
    }


    @Override
    protected void onPause() {
        super.onPause();
        registerClearReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also unregisters here, for an activity destroyed while still paused or stopped, so the
        // receiver does not outlive it.
        unregisterClearReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the fragment exists, the back key's result is whatever its onBackPressed returns,
        // and super.onKeyDown is not called.
        if (KeyEvent.KEYCODE_BACK == keyCode && signAgreementFragment != null) {
            return signAgreementFragment.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (clearShadowAction.equals(action)) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };



    private void registerClearReceiver() {
        IntentFilter filter = new IntentFilter(clearShadowAction);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(mReceiver, filter);
    }

    private void unregisterClearReceiver() {
        // LocalBroadcastManager ignores a receiver that is not registered, so onStart and onResume
        // can call this unconditionally.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(mReceiver);
    }

    /**
     * LocalBroadcastManager posts delivery to the main thread, so a paused instance finishes after
     * this call has returned.
     */
    public static void sendClearShadowBroadcast() {
        Intent intent = new Intent(clearShadowAction);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }
}
