package com.selnotro.atwork.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.Locale;

/**
 * Base of every screen of the app, shown with the user's text size and language. While in front it
 * shows the toasts sent by broadcast (ToastUtil.broadcastToast), so code without a screen at hand
 * can show one, and returns to the login screen when the token expires.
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

    /** The session's token is no longer good (TOKEN_EXPIRE): the login screen again, the other screens closed. */
    private final BroadcastReceiver mTokenExpireReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AtworkApplication.clearData();
            ImSocketService.closeConnection();
            startActivity(LoginWithAccountActivity.getIntent(BaseActivity.this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    };

    /** The languages of ScreenLockSettings.getLanguageSetting: 0 simplified Chinese, 1 traditional Chinese, 2 English. */
    private static final Locale[] LANGUAGES = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH};

    /**
     * The user's settings as a screen's override configuration: the text size level (level n
     * shows 12 + 2n sp where level 1 shows 14) and the chosen language (none: the system's).
     */
    private static Configuration userSettings(Context context) {
        Configuration config = new Configuration();
        config.fontScale = context.getResources().getConfiguration().fontScale * (12 + 2 * AppSettings.getInstance().getTextSizeLevel(context)) / 14f;
        int language = ScreenLockSettings.getLanguageSetting(context);
        if (0 <= language && language < LANGUAGES.length) {
            config.setLocale(LANGUAGES[language]);
        }
        return config;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(userSettings(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mToastReceiver, new IntentFilter(ErrorCode.TOAST_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(mTokenExpireReceiver, new IntentFilter("TOKEN_EXPIRE"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mToastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenExpireReceiver);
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
