/*
 * Shows a date label in 13sp text on a light grey band, padded 8dp with a double left inset;
 * setTimeLine shows the text as given.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The date header of a run of files in the time-sorted disk.
 */
public class DropboxTimelineItemView extends LinearLayout {

    private final TextView timeView;

    public DropboxTimelineItemView(Context context) {
        super(context);
        // At density 2, pad is 16 px, so the left inset is 32 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad, pad);
        setBackgroundColor(0xFFF2F2F2);
        timeView = new TextView(context);
        timeView.setTextSize(13);
        addView(timeView);
    }

    public void setTimeLine(String timeLine) {
        timeView.setText(timeLine);
    }
}
