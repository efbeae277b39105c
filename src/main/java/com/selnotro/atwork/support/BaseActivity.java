package com.selnotro.atwork.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Base of every screen of the app. While in front it shows the toasts sent by broadcast
 * (ToastUtil.broadcastToast), so code without a screen at hand can show one.
 */
public class BaseActivity extends AppCompatActivity {

    /** The blocking dialog of a failed package check, kept so repeated checks don't stack dialogs. */
    public com.selnotro.atwork.component.alertdialog.AtworkAlertDialog verifyLegalAlertDialog;

    private final BroadcastReceiver mToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showToast(intent.getStringExtra(ErrorCode.TOAST_CONTENT));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mToastReceiver, new IntentFilter(ErrorCode.TOAST_ACTION));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mToastReceiver);
        super.onPause();
    }

    /**
     * Drops the action this activity was started with, so a pending action that has already been
     * forwarded is not handled a second time.
     */
    public void clearActionIntent() {
        setIntent(new Intent(this, getClass()));
    }
}
