/*
 * Shows a plain dialog that lists option strings as centred, tappable text rows in one vertical
 * column. The options, per-row text colours and tap listener are stored first, and onCreateDialog
 * reads them when it builds the rows. Options or colours set after that reach only a dialog
 * created later. The listener field is read at tap time, and a tap passes the row's own option
 * string to it.
 */
package com.selnotro.atwork.component;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of options in a dialog; a tap hands the option's text to the listener.
 */
public class PopupDialogFragment extends DialogFragment {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Starts empty, so a dialog created without setOptions shows no rows.
     */
    private String[] options = new String[0];

    /**
     * Colours keyed by row index. A row with no entry uses 0xFF333333, so setItemTextColor(1, red)
     * colours only the second row.
     */
    private final SparseIntArray textColors = new SparseIntArray();

    private OnItemClickListener listener;

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemTextColor(int index, int color) {
        textColors.put(index, color);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.length; i++) {
            TextView item = new TextView(requireContext());
            item.setText(options[i]);
            item.setTextSize(15);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setTextColor(textColors.get(i, 0xFF333333));
            // Captured per row, so each click handler reports the string of its own row and not
            // the loop's last one.
            final String text = options[i];
            item.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onItemClick(text);
                }
            });
            layout.addView(item);
        }
        dialog.setContentView(layout);
        return dialog;
    }
}
