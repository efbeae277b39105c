/*
 * Checks three utilities under Robolectric: the byte-length input filter and the toast it shows,
 * the display time of ToastUtil's toasts, and the installed-package check.
 */
package com.selnotro.atwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selnotro.atwork.AtworkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditTextLengthFilterTest {

    @Test
    public void theRedEnvelopeWishKeepsToItsByteLimitAndSaysSo() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        // Limit 8 bytes, with the toast enabled. "ab" takes 2 bytes, and under UTF-8 each appended
        // character takes 3. So 2 + 3 + 3 = 8 keeps two of them, while a third would make 11,
        // which is why "ab恭喜" remains.
        EditTextLengthFilter.setMaxByteLengthFilter(edit, 8, true, "at most 8 bytes");
        edit.setText("ab");
        edit.append("恭喜发财");
        assertEquals("ab恭喜", edit.getText().toString());
        // The toast is shown through the main looper, so the looper is idled before the latest
        // toast is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.TextView shown = ShadowToast.getLatestToast().getView().findViewById(com.selnotro.atwork.R.id.toast_desc);
        assertEquals("at most 8 bytes", shown.getText().toString());
    }

    @Test
    public void aToastShownWhileAnotherIsUpStaysForItsOwnTime() {
        android.os.Looper main = android.os.Looper.getMainLooper();
        ToastUtil.showToast("first");
        // The second toast is shown at 1000 ms. Still up at 2500 ms (1500 after its own show), it
        // is cancelled by 3100 ms (2100 after). So its time is counted from its own show, not from
        // the first toast's.
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(1000));
        ToastUtil.showToast("second");
        android.widget.Toast second = ShadowToast.getLatestToast();
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(false, org.robolectric.Shadows.shadowOf(second).isCancelled());
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(org.robolectric.Shadows.shadowOf(second).isCancelled());
    }

    @Test
    public void anInstalledPackageIsSeenAsInstalled() {
        assertTrue(InstalledAppChecker.isAppInstalled(AtworkApplication.baseContext, RuntimeEnvironment.getApplication().getPackageName()));
        // A package name that is not installed reports false.
        assertEquals(false, InstalledAppChecker.isAppInstalled(AtworkApplication.baseContext, "com.example.not.there"));
    }
}
