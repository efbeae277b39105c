/*
 * Built with resource id 0, so the ArrayAdapter's own row inflation is bypassed and getView makes
 * the rows itself. A recycled view is reused only when it is a SelectContactHeadItemView, and a
 * new one is built otherwise. Either way it is bound to the item and the removal listener.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;

/** The picked contacts shown in a HorizontalListView above a contact picker. */
public class SelectHeadAdapter extends ArrayAdapter<ShowListItem> {

    private final SelectContactHeadItemView.OnHeadItemRemovedListener listener;

    public SelectHeadAdapter(Context context, SelectContactHeadItemView.OnHeadItemRemovedListener listener) {
        super(context, 0);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectContactHeadItemView view = convertView instanceof SelectContactHeadItemView
                ? (SelectContactHeadItemView) convertView : new SelectContactHeadItemView(getContext());
        view.bind(getItem(position), listener);
        return view;
    }
}
