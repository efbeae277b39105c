/*
 * Lets the user browse directories from a storage root and toggle files into a selection list
 * shared with the hosting FileSelectActivity. onAttach takes that activity's selectedFiles list,
 * and onViewCreated builds the root directory and the adapter. An item click either descends into
 * a folder through navigateTo, or adds or removes a file through toggleFileSelection, which
 * notifies the activity each time. Visited directories are kept in pathHistory keyed by depth, and
 * goBack unwinds them one level at a time. The current path survives recreation through the saved
 * instance state.
 */
package com.selnotro.atwork.modules.file.sdcard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDataList;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.SDCardFileAdapter;
import com.selnotro.atwork.modules.file.component.SDCardFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdcardFileFragment extends BaseFileSelectFragment {
    public static final String TAG = "i";

    private String mTitle;

    private FileDataList currentDirectory;
    private int historyIndex = 0;
    private Activity mActivity;
    /**
     * Maps each depth to the directory listing shown at that depth; index 0 is the storage root
     * and historyIndex is the current depth.
     */
    private Map<Integer, FileDataList> pathHistory = new HashMap<>();
    private ListView mListView;
    private TextView emptyView;
    private TextView directoryPathView;
    private SDCardFileAdapter adapter;

    private List<FileData> fileList;
    private String sdcardPath;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            FileDataList.FileListItem item = (FileDataList.FileListItem) adapter.getItem(position);
            if (item == null) {
                return;
            }

            // Opening a folder builds the new listing and records it in the history before the
            // adapter is refreshed with it.
            if (item.isDirectory()) {
                navigateTo(item.path);
                if (adapter != null) {
                    adapter.updateData(currentDirectory, fileList);
                }
            } else {
                // The selection limit is checked only when adding a file, so deselecting is always
                // allowed.
                if(!item.selected) {
                    if(checkSelectLimit(item.toFileData(item))) return;
                }
                // toggle selection
                item.selected = !item.selected;
                ((SDCardFileItem) view).checkBox.setChecked(item.selected);

                // This FileData is a fresh object, but toggleFileSelection matches by path and
                // type, so it need not be the same object that was added earlier.
                FileData f = item.toFileData(item);
                toggleFileSelection(f);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The fragment holds the activity's own list, not a copy, so every add or remove is seen
        // by both the activity and the adapter.
        fileList = ((FileSelectActivity)activity).selectedFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sdcard_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // setupList has already run from onViewCreated by this point. A saved path that differs
        // from the root is therefore re-opened, but it lands at depth 1, so pressing back then
        // returns straight to the root.
        if (currentDirectory != null && savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("currentPath");
            if (savedPath != null && !savedPath.equals(currentDirectory.path)) {
                navigateTo(savedPath);
                if (adapter != null) {
                    adapter.updateData(currentDirectory, fileList);
                }
            }
            super.onViewStateRestored(savedInstanceState);
        } else {
            super.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(currentDirectory == null) {
            super.onSaveInstanceState(outState);
        } else {
            outState.putString("currentPath", currentDirectory.path);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void initViews(View view) {
        directoryPathView = (TextView) view.findViewById(R.id.directory_path);
        mListView = (ListView) view.findViewById(R.id.sdcard_file_list_view);
        emptyView = (TextView) view.findViewById(R.id.empty);
    }

    /**
     * Requires arguments holding TITLE and SDCARD_PATH. The root listing is built only when no
     * directory exists yet, so a fragment whose view is recreated keeps its current directory.
     */
    private void setupList() {
        Bundle args = getArguments();
        mTitle = args.getString("TITLE");
        sdcardPath = args.getString("SDCARD_PATH");

        if (currentDirectory == null) {
            navigateTo(null);
        }

        adapter = new SDCardFileAdapter(mActivity, currentDirectory, fileList, isMultiSelect());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    private void navigateTo(String directory) {
        List<FileDataList.FileListItem> localFiles = new ArrayList<>();

        // A null or empty directory resets to the root at depth 0; any other path goes one level
        // deeper. Entries above a reset depth are not cleared, but later puts overwrite them.
        if (TextUtils.isEmpty(directory)) {
            currentDirectory = new FileDataList(localFiles, null, sdcardPath);
            historyIndex = 0;
        } else {
            currentDirectory = new FileDataList(localFiles, null, directory);
            historyIndex++;
        }
        pathHistory.put(historyIndex, currentDirectory);

        // localFiles is the list handed to the FileDataList, so its size after construction
        // decides between showing the empty view and showing the list.
        if (localFiles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        updatePathText(currentDirectory.path);
    }

    private void updatePathText(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sdcardPath)) {
            return;
        }
        String res = path;
        // Every occurrence of the root prefix is replaced by the title. For example, with root
        // /storage/emulated/0 and title Phone, the path /storage/emulated/0/Download shows as
        // Phone/Download.
        if (res.contains(sdcardPath)) {
            res = res.replace(sdcardPath, mTitle);
        }

        directoryPathView.setText(res);
    }

    /**
     * check whether file has selected, do add or remove operate
     *
     * @param f the file
     */
    @Override
    protected void toggleFileSelection(FileData f) {
        boolean exists = false;
        // A file counts as already selected when an entry has the same path, ignoring case, and
        // the same type. That entry is removed, and breaking right after the remove keeps the
        // for-each from continuing over the modified list.
        for (FileData fi : fileList) {
            if (fi != null && fi.filePath.equalsIgnoreCase(f.filePath) && fi.fileType.equals(f.fileType)) {
                fileList.remove(fi);
                exists = true;
                ((FileSelectActivity)mActivity).onSelectedFilesChanged();
                break;
            }
        }
        if (exists) {
            return;
        }

        fileList.add(f);
        ((FileSelectActivity)mActivity).onSelectedFilesChanged();

    }

    @Override
    protected List<FileData> getSelectedFiles() {
        return fileList;
    }

    public boolean goBack() {
        if (pathHistory == null) {
            return false;
        }

        // At the root, or with only one stored level, there is nothing to go back to, so false
        // tells the caller to handle back itself.
        if (historyIndex == 0 || pathHistory.size() == 1) {
            return false;
        }

        // For example, with root, A and B held at 0, 1 and 2, going back drops entry 2 and shows A
        // at depth 1. The list is made visible here without rechecking whether it is empty.
        pathHistory.remove(historyIndex);
        historyIndex--;
        currentDirectory = pathHistory.get(historyIndex);
        emptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.updateData(currentDirectory, fileList);
        }
        updatePathText(currentDirectory.path);
        return true;
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the whole activity instead of moving up a directory; stepping up one level is
        // done through goBack.
        getActivity().finish();
        return false;
    }
}
