package com.selnotro.atwork.support;

import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.CodeLockUtil;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

/**
 * Base of the app's regular screens (those hosted through SingleFragmentActivity and the
 * dropbox screens); NoFilterSingleFragmentActivity stays on BaseActivity directly.
 * A screen coming back after the app stayed away longer than the code-lock timeout asks for the
 * gesture code first, when the user has turned the lock on.
 */
public abstract class AtworkBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeStatusBar();
    }

    /**
     * Colours the status bar; a screen with its own colour overrides this.
     */
    public void changeStatusBar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof GestureCodeLockActivity) && !CodeLockUtil.codeLockChecked
                && AppSettings.getInstance().isLoggedIn(this) && AppSettings.getInstance().isCodeLockEnabled(this)
                && CodeLockUtil.isCodeLockTimeout()) {
            CodeLockUtil.codeLockChecked = true;
            startActivity(GestureCodeLockActivity.getIntent(this, null, 0));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoginUserInfo.getInstance().mLastCodeLockTime = System.currentTimeMillis();
    }
}
