/*
 * Lays out a single horizontal LinearLayout inside a HorizontalScrollView and fills it from a
 * ListAdapter. fill rebuilds every child from scratch whenever the adapter, the click listener or
 * the adapter's data changes. It passes no convertView, so no view is ever reused and each item
 * gets a fresh view on every rebuild.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A one-row list that scrolls sideways: every item of the adapter side by side. */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its data changes from rebuilding this view.
        if (null != this.adapter) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (null != adapter) adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        fill();
    }

    /** Scrolls to the last item. */
    public void setLastSection() {
        // Posting defers the scroll until after the pending layout, so children just added by fill
        // are measured first.
        post(() -> fullScroll(FOCUS_RIGHT));
    }

    private void fill() {
        container.removeAllViews();
        if (null == adapter) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, container);
            if (null != onItemClickListener) {
                // The index is copied into a final local so that each child's listener reports its
                // own position.
                final int position = i;
                child.setOnClickListener(v -> onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position)));
            }
            container.addView(child);
        }
    }
}
