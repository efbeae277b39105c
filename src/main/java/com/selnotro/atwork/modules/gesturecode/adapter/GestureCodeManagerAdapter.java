/*
 * Builds the rows from a string array whose first entry titles the switch row. The row count and
 * the switch state are read from AppSettings on every call, so the list follows the lock state
 * whenever it is redrawn. Clicks start the lock or input screens through the fragment, so request
 * results go to that fragment.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

/**
 * Rows of the gesture-lock manager: the on/off switch (request 0 sets a code and turns the lock on,
 * request 1 asks the current code and turns it off) and, while on, changing the code.
 */
public class GestureCodeManagerAdapter extends BaseAdapter {

    private final Fragment mFragment;

    private final String[] mItems;

    public GestureCodeManagerAdapter(Fragment fragment, String[] items) {
        mFragment = fragment;
        mItems = items;
    }

    private boolean isLockEnabled() {
        return AppSettings.getInstance().isCodeLockEnabled(mFragment.getActivity());
    }

    @Override
    public int getCount() {
        // Only the switch row while the lock is off, and every row while it is on; after the lock
        // is turned on or off, the list must be notified before its row count changes.
        return isLockEnabled() ? mItems.length : 1;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the switch visibility, the checked state and the click handler are
        // all set again on every bind.
        View view = null != convertView ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gesture_code_manager, parent, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mItems[position]);
        SwitchCompat switchView = view.findViewById(R.id.gesture_code_switch);
        switchView.setVisibility(0 == position ? View.VISIBLE : View.GONE);
        switchView.setChecked(isLockEnabled());
        // The lock state is read when the row is clicked, not when it is bound.
        view.setOnClickListener(v -> {
            if (0 != position) {
                // Changing the code: the lock screen is routed to the input screen afterwards, and
                // closeSwitch 0 marks this as not turning the lock off.
                mFragment.startActivity(GestureCodeLockActivity.getIntent(mFragment.getActivity(), GestureCodeInputActivity.class, 0));
            } else if (isLockEnabled()) {
                mFragment.startActivityForResult(GestureCodeLockActivity.getIntent(mFragment.getActivity(), null, 1), 1);
            } else {
                mFragment.startActivityForResult(GestureCodeInputActivity.newIntent(mFragment.getActivity(), 0), 0);
            }
        });
        return view;
    }
}
