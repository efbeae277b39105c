/*
 * Hosts the voice recording tip as a frameless dialog whose whole content is a RecordDialog view
 * created in onCreateView. Callers switch its display with setMode. The overridden show and
 * dismiss skip calls while not in the right state and catch IllegalStateException from the
 * fragment manager. In TOO_SHORT mode, dismissal waits one second so the tip stays visible.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.RecordDialog;

public class RecordDialogFragment extends DialogFragment {


    /**
     * The last mode applied by setMode. dismiss reads it to choose between delayed and immediate
     * closing.
     */
    private Mode mode;
    public RecordDialog recordDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recordDialog = new RecordDialog(getActivity());
        recordDialog.setBackgroundResource(R.drawable.bg_record);
        // A color of 0 is fully transparent, so only the record view's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light);
        return recordDialog;
    }

    public void setMode(Mode mode) {
        // Calls made before onCreateView are dropped, and the mode is not stored.
        if (recordDialog == null) {
            return;
        }
        this.mode = mode;
        if (Mode.CANCEL.equals(mode)) {
            recordDialog.showCancel();
        } else if (Mode.RECORDING.equals(mode)) {
            recordDialog.showRecording();
        } else if (Mode.TOO_SHORT.equals(mode)) {
            recordDialog.showTooShort();
        }
    }

    public boolean isViewShown() {
        return recordDialog.isTipShown();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Adding an already added fragment would throw, so repeated shows are skipped.
            if (!isAdded()) {
                super.show(manager, tag);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        if (recordDialog == null) {
            Log.e("Audio", "recordDialog null");
            return;
        }

        if (!isAdded()) {
            return;
        }

        try {
            recordDialog.prepareDismiss();
            // prepareDismiss runs in both cases. A too-short recording keeps its tip for 1000 ms
            // and is then dismissed only if still attached. The delayed close allows state loss
            // because the activity state may have been saved during the wait.
            if (Mode.TOO_SHORT.equals(mode) && recordDialog != null && recordDialog.getHandler() != null) {
                recordDialog.getHandler().postDelayed(() -> {
                    if (isAdded()) {
                        RecordDialogFragment.super.dismissAllowingStateLoss();
                    }
                }, 1000);//1秒后dismiss()
            } else {
                super.dismiss();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public enum Mode {
        RECORDING, CANCEL, TOO_SHORT
    }


}
