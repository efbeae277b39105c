/*
 * ListView adapter over the items of a DropboxTimelineBuilder, showing timeline header rows and
 * file rows. File rows receive the selection set, display mode, selectability flag, config and
 * item listener on every bind. The setters for list, mode and selection call notifyDataSetChanged.
 * refreshItem swaps one entry in place by finding it among the visible rows and rebinding that
 * child view, which requires setListView to have been called first.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.modules.dropbox.DropboxTimelineBuilder;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.DropboxTimelineItemView;
import com.selnotro.theme.manager.ThemeManager;

import java.util.HashSet;
import java.util.Set;

public class DropboxFileAdapter extends BaseAdapter {
    private DropboxTimelineBuilder dropboxList;
    /**
     * Held by reference as given by the constructor or setSelectedFileIds; file rows read it to
     * show their selected state.
     */
    private Set<String> selectedFileIds = new HashSet<>();
    private DropboxBaseActivity.DisplayMode displayMode;
    private Activity activity;
    private DropboxFileItem.OnItemSelectedListener itemSelectedListener;
    private ListView mListView;
    private boolean selectable;
    private DropboxConfig dropboxConfig;

    public DropboxFileAdapter(Activity activity, DropboxTimelineBuilder dropboxList, Set<String> selectedFileIds, boolean selectable, DropboxConfig dropboxConfig) {
        this.activity = activity;
        this.dropboxList = dropboxList;
        this.selectedFileIds = selectedFileIds;
        this.selectable = selectable;
        this.dropboxConfig = dropboxConfig;
    }

    public void setListView(ListView list) {
        this.mListView = list;
    }

    public void setOnItemSelectedListener(DropboxFileItem.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setDropboxList(DropboxTimelineBuilder list) {
        this.dropboxList = list;
        this.notifyDataSetChanged();
    }

    public void clear() {
        // After clear, getCount and getView would dereference null, so a new list must be set
        // before the ListView asks for data again.
        this.dropboxList = null;
    }

    public void setDisplayMode(DropboxBaseActivity.DisplayMode displayMode) {
        this.displayMode = displayMode;
        this.notifyDataSetChanged();
    }

    public void setSelectedFileIds(Set<String> selectedFileIds) {
        this.selectedFileIds = selectedFileIds;
        this.notifyDataSetChanged();
    }

    public void refreshItem(Dropbox item) {
        // Any exception from the in-place update, such as an out-of-range index or a row of the
        // wrong class, is printed and swallowed, so refreshItem never throws.
        try {
            updateVisibleItem(item);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return dropboxList.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDropboxAt(position);
    }

    public Dropbox getDropboxAt(int position) {
        return dropboxList.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a declared view type count a recycled view may be of either class, so one of the
        // wrong class is discarded and a new view is built.
        if (dropboxList.items.get(position).mIsTimeline) {
            if (convertView == null || convertView instanceof DropboxFileItem) {
                convertView = new DropboxTimelineItemView(activity);
            }
        } else {
            if (convertView == null || convertView instanceof DropboxTimelineItemView) {
                convertView = new DropboxFileItem(activity);
            }
        }

        if (convertView instanceof DropboxFileItem) {
            ((DropboxFileItem) convertView).setOnItemSelectedListener(this.itemSelectedListener);
            ((DropboxFileItem) convertView).setDropbox(dropboxList.items.get(position), this.displayMode, selectedFileIds, this.selectable, dropboxConfig);
        }

        if (convertView instanceof DropboxTimelineItemView) {
            ((DropboxTimelineItemView) convertView).setTimeLine(dropboxList.items.get(position).mFileName);
        }

        // The theme is applied on every bind because rows are rebound with new content.
        ThemeManager.getInstance().applyTheme((ViewGroup)convertView);

        return convertView;
    }

    //仅获取屏幕里可见的比对
    private void updateVisibleItem(Dropbox dropbox) throws IndexOutOfBoundsException {
        if(dropbox == null) {
            return;
        }

        // Only the on-screen range is scanned; an entry that is not visible is left unchanged.
        int visibleFirstPosition = mListView.getFirstVisiblePosition();
        int visibleLastPosition = mListView.getLastVisiblePosition();

        for(int i = visibleFirstPosition; i <= visibleLastPosition; i++) {
            Dropbox visibleDropbox = (Dropbox)mListView.getItemAtPosition(i);
            if(visibleDropbox != null) {
                // Entries are matched by file id ignoring case, and the first match ends the scan.
                if(dropbox.mFileId.equalsIgnoreCase(visibleDropbox.mFileId)) {
                    // The new object replaces the old one in the backing list so later binds show
                    // it too.
                    dropboxList.items.set(i, dropbox);
                    // Child views are indexed from the first visible position; the cast assumes
                    // the matched row is a file row.
                    View view = mListView.getChildAt(i - visibleFirstPosition);
                    ((DropboxFileItem)view).refreshDropbox(dropbox);
                    // Rebinding through getView reuses the same child view, so the row updates
                    // without a full notifyDataSetChanged.
                    getView(i, view, mListView);
                    break;
                }
            }
        }
    }
}
