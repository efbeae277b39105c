/*
 * Shows one app group as a four-column grid built in code. The adapter holds the group's apps and
 * passes removal and mail clicks to the listeners set here. setData sizes the grid before handing
 * over the apps.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selnotro.atwork.modules.app.adapter.AppItemAdapter;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;

/**
 * The apps of one group, four to a row.
 */
public class AppGroupItemView extends LinearLayout {

    private final GridView mGridView;

    private final AppItemAdapter mAdapter;

    public AppGroupItemView(Activity activity) {
        super(activity);
        mGridView = new GridView(activity);
        mGridView.setNumColumns(4);
        mAdapter = new AppItemAdapter(activity);
        mGridView.setAdapter(mAdapter);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAppRemoveListener(AppRemoveListener listener) {
        mAdapter.setAppRemoveListener(listener);
    }

    public void setMailClickListener(BaseFragment.K9MailListener listener) {
        mAdapter.setOnK9MailClickListener(listener);
    }

    /**
     * Shows the group's apps; the grid is as tall as its rows of itemWidth-wide cells.
     */
    public void setData(AppGroup appGroup, boolean editMode, int itemWidth) {
        mGridView.setColumnWidth(itemWidth);
        // This is ceiling division by four: 5 apps give (5 + 3) / 4 = 2 rows, 4 apps give 1, and
        // none give 0, so an empty group has zero height.
        int rows = (appGroup.apps.size() + 3) / 4;
        // The height is set by hand as rows times itemWidth, treating each cell as square;
        // getLayoutParams is non-null here because the constructor added the grid with layout
        // params.
        mGridView.getLayoutParams().height = rows * itemWidth;
        mAdapter.setAppGroup(appGroup, editMode);
    }
}
