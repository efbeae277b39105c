/*
 * Shows a keyword searched before as plain 15sp text with 12dp padding on every side; setData puts
 * the keyword in as given.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.widget.TextView;

/**
 * A keyword searched before.
 */
public class DropboxSearchHistoryItem extends TextView {

    public DropboxSearchHistoryItem(Context context) {
        super(context);
        // At density 3 the padding is 36 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTextSize(15);
    }

    public void setData(String keyword) {
        setText(keyword);
    }
}
