/*
 * Reports whether the code lock has timed out: true once more than AppConfig2.codeLockTimeout
 * milliseconds have passed since the user's last code-lock time.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

public class CodeLockUtil {
    public static boolean codeLockChecked = false;

	public static boolean isCodeLockTimeout() {
		return AppConfig2.codeLockTimeout < System.currentTimeMillis() - LoginUserInfo.getInstance().mLastCodeLockTime;
	}
}
