package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The voice-record HUD: what the recording does now (recording, release to cancel, too short).
 */
public class RecordDialog extends LinearLayout {

    private final TextView tipView;
    private boolean shown;

    public RecordDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        addView(tipView);
    }

    public void showRecording() {
        show(R.string.record_slide_up_to_cancel);
    }

    public void showCancel() {
        show(R.string.record_release_to_cancel);
    }

    public void showTooShort() {
        show(R.string.record_too_short);
    }

    private void show(int textRes) {
        tipView.setText(textRes);
        shown = true;
    }

    /** The HUD is about to go: it shows nothing any more. */
    public void prepareDismiss() {
        shown = false;
    }

    /** Whether the HUD shows a state now. */
    public boolean isTipShown() {
        return shown;
    }
}
