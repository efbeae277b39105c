package com.selnotro.atwork.modules.voip.adapter.qsy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.selnotro.atwork.R;

import java.util.List;

/**
 * The ways the meeting's voice can go: over the network first, then each phone number; the
 * current one checked.
 */
public class CallTypeAdapter extends BaseAdapter {

    private final Context context;

    private final List<String> phones;

    private final String current;

    public CallTypeAdapter(Context context, List<String> phones, String current) {
        this.context = context;
        this.phones = phones;
        this.current = current;
    }

    /**
     * The phone number of the row, or the network's label.
     */
    public String getCallType(int position) {
        return 0 == position ? context.getString(R.string.tangsdk_voice_voip_type) : phones.get(position - 1);
    }

    @Override
    public int getCount() {
        return phones.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getCallType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = null != convertView ? (CheckedTextView) convertView : new CheckedTextView(context);
        String text = getCallType(position);
        view.setText(text);
        view.setChecked(text.equals(current));
        return view;
    }
}
