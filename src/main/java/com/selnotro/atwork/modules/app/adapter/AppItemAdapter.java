/*
 * Lists the apps of a single group, each as an app item view. setAppGroup takes the group's own
 * app list and edit mode and refreshes the list. Each getView then pushes the group, app, edit
 * mode and current listeners into the row.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.theme.manager.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AppItemAdapter extends BaseAdapter {

    private AppGroup appGroup;
    /**
     * Starts empty so getCount works before setAppGroup is called.
     */
    private List<App> apps = new ArrayList<>();


    private AppRemoveListener appRemoveListener;

    private BaseFragment.K9MailListener mailClickListener;

    private Activity activity;

    private boolean editMode;

    public AppItemAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Below Android N the observer is removed as usual; from N on, the call is skipped and the
        // observer stays registered.
        if (android.os.Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public void setAppGroup(AppGroup item, boolean editMode) {
        this.appGroup = item;
        // Shares the group's list rather than copying it; a null group or a null app list fails
        // here or in getCount.
        this.apps = appGroup.apps;
        this.editMode = editMode;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppAt(position);
    }


    public App getAppAt(int position) {
        // No range check: a position outside the list throws IndexOutOfBoundsException.
        return apps.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes order or length.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new AppItemView(activity);
        }
        AppItemView item = (AppItemView) convertView;
        // Binds on every call, so listeners set after setAppGroup, which do not refresh the list,
        // reach rows on their next redraw.
        item.setData(appGroup, getAppAt(position), editMode);
        item.setAppRemoveListener(appRemoveListener);
        item.setOnK9MailClickListener(mailClickListener);
        ThemeManager.getInstance().applyTheme((ViewGroup) convertView);
        return convertView;
    }

    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }

    public void setOnK9MailClickListener(BaseFragment.K9MailListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }
}
