/*
 * Lists the album's image files with the file picker's adapter and toggles one per row tap. The
 * chosen files live in the hosting FileSelectActivity's list, which this fragment reads and
 * changes in place, telling the activity after each change. The host must be a FileSelectActivity,
 * since onAttach and every toggle cast to it.
 */
package com.selnotro.atwork.modules.image.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.FileAlbumService;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.FileListAdapter;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;
import com.selnotro.atwork.modules.file.sdcard.BaseFileSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's images as a pick list of the file picker.
 */
public class ImageFileFragment extends BaseFileSelectFragment {

    public static final String TAG = "ImageFileFragment";

    private List<FileData> files = new ArrayList<>();

    private List<FileData> selectedFiles;

    private FileListAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds the activity's own list, not a copy, so selections made here are what the activity
        // sees.
        selectedFiles = ((FileSelectActivity) activity).selectedFiles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_traversal, container, false);
    }

    @Override
    protected void initViews(View view) {
        // Replaces the empty initial list with the album's images; the adapter and the tap handler
        // both read this list.
        files = FileAlbumService.getInstance().getImageFiles();
        ListView listView = view.findViewById(R.id.file_list_view);
        adapter = new FileListAdapter(mActivity, files, selectedFiles, isMultiSelect());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            FileData fileData = files.get(position);
            // The limit is checked only when a file is being chosen, so unchoosing always works; a
            // true result blocks the tap.
            if (!fileData.isSelect && checkSelectLimit(fileData)) {
                return;
            }
            // The file's flag and the row's check box change first, then the shared list follows.
            fileData.isSelect = !fileData.isSelect;
            ((FileItemLinearLayoutView) row).setChecked(fileData.isSelect);
            toggleFileSelection(fileData);
        });
    }

    @Override
    protected void toggleFileSelection(FileData fileData) {
        // Files are matched by path ignoring case, and null entries are skipped.
        for (FileData file : selectedFiles) {
            if (null != file && file.filePath.equalsIgnoreCase(fileData.filePath)) {
                selectedFiles.remove(file);
                ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                // Returning right after the removal stops the loop before it steps over the
                // changed list, which would throw a ConcurrentModificationException.
                return;
            }
        }
        // No match means the file was not chosen yet, so it is appended.
        selectedFiles.add(fileData);
        ((FileSelectActivity) mActivity).onSelectedFilesChanged();
    }

    @Override
    protected List<FileData> getSelectedFiles() {
        // Returns the shared list itself, so callers that change it change the activity's
        // selection.
        return selectedFiles;
    }
}
