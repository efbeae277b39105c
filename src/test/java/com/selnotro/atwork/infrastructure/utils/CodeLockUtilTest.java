/*
 * Checks when CodeLockUtil.isCodeLockTimeout asks for the lock code again. Each case sets the
 * static timeout and the login singleton's last-given time directly, and tearDown restores both so
 * other tests see the old values.
 */
package com.selnotro.atwork.infrastructure.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.After;
import org.junit.Test;

public class CodeLockUtilTest {

    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can put
     * back the static timeout that other tests share.
     */
    private final long timeoutBefore = AppConfig2.codeLockTimeout;

    @After
    public void tearDown() {
        AppConfig2.codeLockTimeout = timeoutBefore;
        LoginUserInfo.getInstance().mLastCodeLockTime = 0;
    }

    @Test
    public void theCodeIsAskedAgainOnlyOnceTheTimeoutHasPassedSinceItWasLastGiven() {
        AppConfig2.codeLockTimeout = 60_000L;
        LoginUserInfo info = LoginUserInfo.getInstance();

        // 5 s ago is inside the 60 s timeout, so no code is asked; 120 s ago is past it.
        info.mLastCodeLockTime = System.currentTimeMillis() - 5_000L;
        assertFalse(CodeLockUtil.isCodeLockTimeout());

        info.mLastCodeLockTime = System.currentTimeMillis() - 120_000L;
        assertTrue(CodeLockUtil.isCodeLockTimeout());

        // never given in this process
        info.mLastCodeLockTime = 0;
        assertTrue(CodeLockUtil.isCodeLockTimeout());
    }
}
