/*
 * Decides whether to launch the configured lock activity. It first clears the stored lock state.
 * It then locks only for a logged-in user whose lock status is 1. The lock opens at once when
 * CodeLockUtil.codeLockChecked is set, otherwise only when a lock screen exists and the code lock
 * has timed out.
 */
package com.melletix.k9.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.utils.CodeLockUtil;
import com.melletix.k9.K9;

public class LockScreenHelper {

    public static void showLockScreenIfNeeded(Context context) {
        // Read before the lock state is cleared below, so it reflects the setting as it was on
        // entry.
        boolean hasLockScreen = ScreenLockSettings.hasLockScreen(context);
        ScreenLockSettings.setLockState(context, false);

        if(!LoginUserInfo.getInstance().isLogin(context)) {
            return;
        }

        if(1 != ScreenLockSettings.getLockStatus(context)) {
            return;
        }

        if(CodeLockUtil.codeLockChecked) {
            startLockActivity(context);

        } else {
            if(true == hasLockScreen && CodeLockUtil.isCodeLockTimeout()) {
                startLockActivity(context);
            }
        }
    }

    private static void startLockActivity(Context context) {
        Intent intent = new Intent();
        // The target component comes from static fields on K9, which must be set before this runs.
        intent.setComponent(new ComponentName(K9.lockActivityPackage, K9.lockActivityClass));
        // CLEAR_TOP finishes any activities above an existing lock activity instance, so that
        // instance is reused rather than a second one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action_locking", true);
        context.startActivity(intent);
    }
}
