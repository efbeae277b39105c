/*
 * Builds its view in code: a vertical LinearLayout with a title TextView and one
 * CommonPopSelectItemView per choice. setData keeps the data in a field and also puts it in the
 * arguments bundle, so onCreateView can read it back after the fragment is recreated and the field
 * is empty. The listener lives only in a field, so after recreation a tap just closes the dialog
 * until setOnSelectListener is called again.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A titled list of choices with the current one ticked; a tap on a choice hands it to the
 * listener and closes the dialog.
 */
public class CommonPopSelectDialog extends DialogFragment {

    public interface OnSelectListener {
        void onSelect(int position, String item);
    }

    private static final String DATA_POP_SELECT = "DATA_POP_SELECT";

    private CommonPopSelectWithTitleData data;

    private OnSelectListener onSelectListener;

    /**
     * setArguments must run before the fragment is added and its state saved, so call this before
     * showing the dialog.
     */
    public void setData(CommonPopSelectWithTitleData data) {
        this.data = data;
        Bundle args = new Bundle();
        args.putParcelable(DATA_POP_SELECT, data);
        setArguments(args);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The field takes priority; the bundle is read only when the field is empty, as after a
        // restore.
        if (null == data && null != getArguments()) {
            data = getArguments().getParcelable(DATA_POP_SELECT);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // With no data from either source, an empty layout is returned and no rows are built.
        if (null == data) {
            return root;
        }

        // Converts 15dp to pixels by the screen density and truncates to int; for example, a
        // density of 2.0 gives 30 px of padding on every side.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(getContext());
        titleView.setText(data.getTitle());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);

        for (int i = 0; i < data.getItemList().size(); i++) {
            // Copied into finals so each click lambda keeps its own row's position and text.
            final int position = i;
            final String item = data.getItemList().get(i);
            CommonPopSelectItemView itemView = new CommonPopSelectItemView(getContext());
            itemView.setContent(item);
            // Matching is by text, so if the list holds the same text twice, both rows are ticked.
            if (item.equals(data.getSelectedItem())) {
                itemView.select();
            } else {
                itemView.deselect();
            }
            itemView.setOnClickListener(v -> {
                if (null != onSelectListener) {
                    onSelectListener.onSelect(position, item);
                }
                // Dismisses even without a listener, so a tap on a choice always closes the
                // dialog.
                dismiss();
            });
            root.addView(itemView);
        }
        return root;
    }
}
