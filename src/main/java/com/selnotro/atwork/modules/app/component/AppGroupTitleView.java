/*
 * Inflates the group title layout into this row and keeps its title and edit text views. Callers
 * set the title, show or hide the edit entry, and attach its click handler through getTvEdit.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The title row of an app group, with the entry to sorting the apps.
 */
public class AppGroupTitleView extends LinearLayout {

    private final TextView mTvTitle;

    private final TextView mTvEdit;

    public AppGroupTitleView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated views go inside this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_app_group_title, this, true);
        mTvTitle = findViewById(R.id.tv_app_group_title);
        mTvEdit = findViewById(R.id.tv_app_group_edit);
    }

    public TextView getTvEdit() {
        return mTvEdit;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setEditVisibility(int visibility) {
        mTvEdit.setVisibility(visibility);
    }
}
