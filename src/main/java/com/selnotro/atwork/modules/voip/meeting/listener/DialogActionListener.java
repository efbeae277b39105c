/*
 * Single-method callback that hands an Android Dialog and an int code to its implementer.
 */
package com.selnotro.atwork.modules.voip.meeting.listener;

import android.app.Dialog;

public interface DialogActionListener {
    void onDialogAction(Dialog dialog, int which);
}
