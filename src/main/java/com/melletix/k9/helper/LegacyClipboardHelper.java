/*
 * Clipboard writer for platforms older than Honeycomb, chosen by ClipboardHelper.getInstance. The
 * old text clipboard accepts only plain text, so the label is ignored.
 */
package com.melletix.k9.helper;

import android.content.Context;

public class LegacyClipboardHelper extends ClipboardHelper {

    public LegacyClipboardHelper(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void copyToClipboard(String label, String text) {
        android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
    }
}
