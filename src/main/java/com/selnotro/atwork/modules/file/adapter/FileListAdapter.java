/*
 * Feeds a list view one FileItemLinearLayoutView per FileData entry, recycling rows and passing
 * each the adapter-wide select mode and the shared selected-files list. The constructor rejects a
 * null activity, file list or selection list, and setFiles swaps the list and asks the view to
 * redraw.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private static final String TAG = "b";

    private Activity mActivity;

    private List<FileData> files;
    private List<FileData> selectedFiles;

    private boolean selectMode = false;

    public FileListAdapter(Activity activity, List<FileData> files, List<FileData> selectedFiles, boolean selectMode) {
        if (activity == null || files == null || selectedFiles == null) {
            // The message ends with the TAG value so the failing adapter can be told apart.
            throw new IllegalArgumentException("invalid arguments on " + TAG);
        }

        mActivity = activity;
        this.files = files;
        this.selectedFiles = selectedFiles;
        this.selectMode = selectMode;
    }

    /**
     * Keeps the given list reference rather than copying it, then notifies so every visible row is
     * rebuilt.
     */
    public void setFiles(List<FileData> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an entry when setFiles reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast below relies on every recycled row having been created here as a
        // FileItemLinearLayoutView.
        if (convertView == null) {
            convertView = new FileItemLinearLayoutView(mActivity);
        }

        FileItemLinearLayoutView fileView = (FileItemLinearLayoutView) convertView;
        // Select mode is applied before the null check, so even a row skipped below shows the
        // current mode.
        fileView.setSelectMode(selectMode);

        FileData fileData = files.get(position);

        // A null entry skips setFileData, so a recycled row keeps showing the file it last
        // displayed.
        if (fileData == null) {
            return convertView;
        }

        fileView.setFileData(fileData, selectedFiles);

        return convertView;
    }
}
