/*
 * Builds a plain Dialog in onCreateDialog. It inflates the sheet layout, adds one row per string
 * from the arguments, and pins the window to the bottom at full width. The listener is an ordinary
 * field set by the caller and is not stored in the arguments. If the fragment is recreated, the
 * field is null and taps only close the sheet.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.ArrayList;

/**
 * A sheet of text items at the bottom of the screen. The items come from the argument
 * "DATA_ITEMS_LIST"; a tap hands the item's text to the listener and closes the sheet.
 */
public class ActionSheetDialog extends DialogFragment {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Drops the title area, so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.dialog_action_sheet, null);
        LinearLayout itemsLayout = rootView.findViewById(R.id.action_sheet_items);

        ArrayList<String> items = null;
        // With no arguments, or no list under that key, items stays null and the sheet has no
        // rows.
        if (null != getArguments()) {
            items = getArguments().getStringArrayList("DATA_ITEMS_LIST");
        }
        if (null != items) {
            for (final String item : items) {
                // attachToRoot is false, so the row gets itemsLayout's layout params but is only
                // added by the addView call below.
                TextView itemView = (TextView) inflater.inflate(R.layout.item_action_sheet, itemsLayout, false);
                itemView.setText(item);
                // Each lambda captures its own item, so a tap reports that row's text.
                itemView.setOnClickListener(v -> {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(item);
                    }
                    // Closes the sheet even after the activity's state was saved, where dismiss
                    // would throw.
                    dismissAllowingStateLoss();
                });
                itemsLayout.addView(itemView);
            }
        }

        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        // getWindow can return null; the dialog then keeps its default placement and size.
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
