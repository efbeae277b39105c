/*
 * Clipboard writer for Honeycomb and later, chosen by ClipboardHelper.getInstance. It replaces the
 * primary clip with a plain-text clip that carries both the label and the text.
 */
package com.melletix.k9.helper;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

@TargetApi(11)
public class ModernClipboardHelper extends ClipboardHelper {
    public ModernClipboardHelper(Context context) {
        super(context);
    }

    @Override
    public void copyToClipboard(String label, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
