/*
 * Feeds a list of app groups that has two row kinds: title rows (type 0) and app-grid rows (type
 * 1), chosen by each group's type field. A row view is created only when no recycled view is
 * available. Every call to getView then pushes the current listeners, edit mode and precomputed
 * item width into the row and reapplies the theme. Title rows take two taps: the row itself asks
 * the remove listener to leave edit mode, and its edit text opens the custom sort screen. Because
 * the setters do not refresh the list, they take effect on the next redraw.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.modules.app.activity.AppListCustomSortActivity;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.component.AppGroupItemView;
import com.selnotro.atwork.modules.app.component.AppGroupTitleView;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.theme.manager.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AppGroupAdapter extends BaseAdapter {


    /**
     * app移除监听
     */
    private AppRemoveListener appRemoveListener;

    /**
     * k9邮箱点击监听
     */
    private BaseFragment.K9MailListener mailClickListener;

    /**
     * 编辑模式
     */
    private boolean editMode;


    /**
     * setItems stores the caller's list itself, so later changes to that list show after the next
     * notify.
     */
    private List<AppGroup> items;

    private Activity activity;

    private int itemWidth;

    public AppGroupAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        itemWidth = computeItemWidth();
    }

    public void setItems(List<AppGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return only 0 or 1, because the list sorts recycled views into this
        // many bins by type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        AppGroup appGroup = getItemAt(position);
        if (appGroup != null) {
            return appGroup.type;
        }
        // Positions outside the list fall back to the app-grid row type.
        return 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Nullable
    public AppGroup getItemAt(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1; ids are not used to track rows because stable ids are
        // not declared.
        return -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGroup appGroup = getItemAt(position);
        // Recycling keeps view types apart, so a reused view already matches its row kind and
        // keeps the click listeners attached when it was built.
        if (convertView == null) {
            int viewType = getItemViewType(position);
            if (1 == viewType) {
                convertView = new AppGroupItemView(activity);
            } else if (viewType == 0) {
                convertView = new AppGroupTitleView(activity);
                // Tapping a title row asks the listener to leave edit mode.
                convertView.setOnClickListener((view) -> {
                    if (appRemoveListener != null) {
                        appRemoveListener.onEditModeChanged(false);
                    }

                });

                ((AppGroupTitleView) convertView).getTvEdit().setOnClickListener((v) -> {
                    Intent intent = AppListCustomSortActivity.Companion.getIntent(activity);
                    activity.startActivity(intent);
                });
            }
        }

        // Binding runs on every call, reused view or not, so listeners and edit mode set after a
        // row was created still reach it on its next redraw.
        if (appGroup != null) {
            if (convertView instanceof AppGroupItemView) {
                AppGroupItemView item = (AppGroupItemView) convertView;
                item.setAppRemoveListener(appRemoveListener);
                item.setMailClickListener(mailClickListener);
                item.setData(appGroup, editMode,itemWidth);
            } else if (convertView instanceof AppGroupTitleView) {
                AppGroupTitleView groupTitleView = (AppGroupTitleView) convertView;
                groupTitleView.setTitle(appGroup.title);
                // Only expanded groups show the edit action on their title.
                if (appGroup.expanded) {
                    groupTitleView.setEditVisibility(View.VISIBLE);
                } else {
                    groupTitleView.setEditVisibility(View.GONE);
                }
            }
        }
        ThemeManager.getInstance().applyTheme((ViewGroup) convertView);
        return convertView;
    }


    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }

    public void setMailClickListener(BaseFragment.K9MailListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged afterwards so visible rows switch mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 计算item宽度
     */
    private int computeItemWidth() {
        int screen = ScreenUtil.getScreenWidth(activity);
        int unPercentWidth = DensityUtil.dip2px(activity, 82.0F);
        // Subtracts four 82dp cells from the screen width and splits the rest into five parts. For
        // example, a 1080px screen at density 3 gives 82dp = 246px, so (1080 - 984) / 5 = 19 after
        // integer division. On screens narrower than 328dp the result is negative.
        return (screen - unPercentWidth*4)/5;
    }

}
