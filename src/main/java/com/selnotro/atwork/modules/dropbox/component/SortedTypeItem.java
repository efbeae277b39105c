/*
 * Shows a grid of Dropbox entries with an optional divider line below it. The constructor takes
 * the selection listener and builds a SortedTypeAdapter bound to the grid. setList passes new
 * entries to that adapter. A tap on a grid cell looks up the Dropbox at that position in the
 * adapter and reports it to the listener.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.AtWorkGridView;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.adapter.SortedTypeAdapter;

import java.util.List;

public class SortedTypeItem extends LinearLayout {

    private AtWorkGridView gridView;
    private View divider;
    private SortedTypeAdapter adapter;
    private OnItemSelectListener listener;

    /**
     * The listener is kept for the item's lifetime, since the grid click handler set up in
     * initView calls it on every tap.
     */
    public SortedTypeItem(Context context, OnItemSelectListener listener) {
        super(context);
        this.listener = listener;

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_sorted_type_item, this);
        gridView = (AtWorkGridView) view.findViewById(R.id.sorted_image_grid);
        divider = view.findViewById(R.id.v_line);

        adapter = new SortedTypeAdapter(context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            listener.onItemSelected(adapter.getDropbox(position));
        });
    }

    public void setDividerVisible(boolean visible) {
        if(visible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the divider's space from the layout, unlike INVISIBLE.
            divider.setVisibility(View.GONE);
        }
    }

    public void setList(List<Dropbox> dropboxes) {
        // Only the adapter's data changes here; the grid and its click handler stay the same.
        adapter.setList(dropboxes);
    }

    public interface OnItemSelectListener {

        void onItemSelected(Dropbox dropbox);
    }
}
