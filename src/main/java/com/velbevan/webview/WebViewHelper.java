package com.velbevan.webview;

import android.os.Build;
import android.webkit.WebView;

/**
 * Facts about the system WebView.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /**
     * True when the device has a WebView implementation to show pages with (it can be missing or
     * disabled on Android 8.0 and up).
     */
    public static boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            return null != WebView.getCurrentWebViewPackage();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
