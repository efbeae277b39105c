/*
 * Shows one disk's files, taking its domain, source type and source id from the host activity.
 * refresh fetches the whole file list on the request executor, merges local download state from
 * DropboxRepository, then replaces allFiles on the main thread. show then builds the view of the
 * folder last in folderPath from allFiles, using the sort mode and the intent's file type filter.
 * Selection is kept as file ids in selectedFileIds, which is handed to the adapter and reported to
 * the host. Every write posts a data-fresh broadcast, and the receiver registered between onStart
 * and onStop reloads the list when it arrives.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.dropbox.DropboxTimelineBuilder;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxFileAdapter;
import com.selnotro.atwork.modules.dropbox.component.DropboxTimelineItemView;
import com.selnotro.atwork.modules.dropbox.component.SortedTypeItem;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.db.service.dao.DropboxRepository;
import com.velbevan.executor.ExecutorProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The files of one disk (the host's domain, source type and source id), folder by folder: browse,
 * select, delete, move, new folder, rename, upload, and pick files to send.
 */
public class UserDropboxFragment extends BaseFragment {

    public static final String TAG = "UserDropboxFragment";

    /** The request code of the move screen; its RESULT_OK refreshes the list. */
    public static final int REQUEST_MOVE = 290;

    /**
     * Chosen by setSortedMode and handed to DropboxTimelineBuilder; the image filter uses Time
     * whatever is set here.
     */
    public enum SortedMode {
        Time, Name
    }

    /**
     * Results from the request executor are posted here, so allFiles, the adapter and the views
     * are only touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Every file of the disk, from all folders, as last loaded. A successful refresh replaces it
     * wholesale; a failed one leaves it as it was.
     */
    private final List<Dropbox> allFiles = new ArrayList<>();

    /** The folders opened from the root, the current one last. */
    private final LinkedList<Dropbox> folderPath = new LinkedList<>();

    /**
     * Holds ids rather than objects, so a selection still matches after a refresh that rebuilds
     * the Dropbox objects.
     */
    private final Set<String> selectedFileIds = new HashSet<>();

    private SortedMode sortedMode = SortedMode.Time;

    /**
     * Copied from the host in initViews, then changed only by setSelectDisplayMode.
     */
    private DropboxBaseActivity.DisplayMode displayMode = DropboxBaseActivity.DisplayMode.Normal;

    private ListView listView;

    private View emptyView;

    private DropboxFileAdapter adapter;

    /**
     * Casts mActivity, so the fragment only works in a DropboxBaseActivity; any other host throws
     * ClassCastException.
     */
    private DropboxBaseActivity host() {
        return (DropboxBaseActivity) mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_dropbox, container, false);
    }

    @Override
    protected void findViews(View view) {
        listView = view.findViewById(R.id.dropbox_file_list);
        emptyView = view.findViewById(R.id.dropbox_empty);
    }

    @Override
    protected void initViews(View view) {
        // Read before the first refresh, so the first show already draws rows in the host's mode.
        displayMode = host().displayMode;
        listView.setOnItemClickListener((parent, row, position, id) -> onFileClick((Dropbox) listView.getItemAtPosition(position)));
        // A long press starts selection with just this file and switches the host to Select mode.
        // Headers and any mode other than Normal return false, which leaves the event unconsumed.
        listView.setOnItemLongClickListener((parent, row, position, id) -> {
            Dropbox dropbox = (Dropbox) listView.getItemAtPosition(position);
            if (dropbox.mIsTimeline || DropboxBaseActivity.DisplayMode.Normal != displayMode) {
                return false;
            }
            selectedFileIds.clear();
            selectedFileIds.add(dropbox.mFileId);
            host().setDisplayMode(DropboxBaseActivity.DisplayMode.Select);
            host().updateDeleteMoveButtons(selectedFileIds);
            return true;
        });
        refresh();
    }

    /** A change made elsewhere (detail screen, move, save) reloads the list. */
    private final android.content.BroadcastReceiver dataFreshReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh calls host() and needs mActivity, so it is skipped once the fragment is
            // detached.
            if (isAdded()) {
                refresh();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: data-fresh broadcasts reach this fragment only while it is started.
        android.support.v4.content.LocalBroadcastManager.getInstance(mActivity).registerReceiver(dataFreshReceiver, new android.content.IntentFilter("ACTION_DROPBOX_DATA_FRESH"));
    }

    @Override
    public void onStop() {
        super.onStop();
        android.support.v4.content.LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(dataFreshReceiver);
    }

    public String getCurrentParentId() {
        // The ids passed to show's builder and to selectAll, and used as the parent of new
        // folders, uploads and moves. At the root it returns an empty id.
        return folderPath.isEmpty() ? "" : folderPath.getLast().mFileId;
    }

    /** The number of the latest refresh; an older one's answer, landing after it, is dropped. */
    private int refreshCount;

    /** Loads the disk's files from the server and shows the current folder. */
    public void refresh() {
        // Example: refreshes 1 and 2 are in flight and 1 answers last. Its count 1 is not
        // refreshCount 2, so its answer is dropped.
        int count = ++refreshCount;
        Context context = mActivity.getApplicationContext();
        // The host's values are read here on the main thread and captured, so the background task
        // never calls host().
        DropboxBaseActivity host = host();
        String domainId = host.domainId;
        String sourceId = host.sourceId;
        Dropbox.SourceType sourceType = host.sourceType;
        ExecutorProvider.getRequestExecutor().execute(() -> {
            ApiResponse response = DropboxApi.getInstance().getFilesBySource(context, domainId, sourceType, sourceId, "-1");
            List<Dropbox> files = parse(response, domainId);
            mainHandler.post(() -> {
                if (count != refreshCount) {
                    return;
                }
                // A null list means the request failed or its result did not parse. Both cases go
                // to the error handler with the response's status and error, and the list keeps
                // its old content.
                if (null == files) {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Dropbox, response.status, response.error);
                    return;
                }
                allFiles.clear();
                allFiles.addAll(files);
                show();
            });
        });
    }

    /** The files of a response, stored locally; null when the request failed. */
    private static List<Dropbox> parse(ApiResponse response, String domainId) {
        // A failed response gives null at once; the parsing below runs only on success.
        if (!response.isSuccess()) {
            return null;
        }
        List<Dropbox> files = new ArrayList<>();
        try {
            String result = JsonFieldParser.extractResult(response.result);
            // A result that starts with "[" is read as an array; a single object is wrapped in a
            // one-element array. For example, "{...}" gives one file.
            JSONArray array = result.trim().startsWith("[") ? new JSONArray(result) : new JSONArray().put(new JSONObject(result));
            for (int i = 0; i < array.length(); i++) {
                Dropbox dropbox = Dropbox.parseFromJson(array.getJSONObject(i));
                // Every file is stamped with the disk's domain id, since the request was made for
                // that domain.
                dropbox.mDomainId = domainId;
                Dropbox stored = DropboxRepository.getInstance().queryDropboxByFileId(dropbox.mFileId);
                // Local path and download status are kept from the stored record before
                // insertOrUpdate, so the server's copy does not drop what was downloaded on this
                // device.
                if (null != stored) {
                    dropbox.mLocalPath = stored.mLocalPath;
                    dropbox.downloadStatus = stored.downloadStatus;
                }
                DropboxRepository.getInstance().insertOrUpdate(dropbox);
                files.add(dropbox);
            }
        } catch (Exception e) {
            // Any exception makes the whole result null. Files already written to the repository
            // in earlier passes stay there.
            return null;
        }
        return files;
    }

    private void show() {
        // Returns quietly if the views are not bound yet.
        if (null == listView) {
            return;
        }
        List<Dropbox> sorted = new ArrayList<>(allFiles);
        // The filter comes from the host's intent. The instanceof check makes a missing or foreign
        // extra mean no filter.
        Object fileType = host().getIntent().getSerializableExtra("KEY_INTENT_FILE_TYPE");
        if (fileType instanceof Dropbox.DropboxFileType) {
            // The files of the type from every folder, shown as one flat list.
            sorted.clear();
            for (Dropbox dropbox : allFiles) {
                if (!dropbox.mIsDir && fileType == dropbox.mFileType) {
                    // The Gson round trip makes a separate copy of the serialized fields. Only the
                    // copy gets the current folder's id as its parent, which is the id handed to
                    // the builder, and allFiles keeps the real parent.
                    Dropbox flat = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(dropbox), Dropbox.class);
                    flat.mParentId = getCurrentParentId();
                    sorted.add(flat);
                }
            }
        }
        // Newest first whatever the mode: timestamps 5 and 9 put the file at 9 first.
        java.util.Collections.sort(sorted, (a, b) -> Long.compare(b.mTimestamp, a.mTimestamp));
        // Image filtering uses its own day grid and returns before the file adapter is touched.
        if (Dropbox.DropboxFileType.Image == fileType) {
            showImageDays(new DropboxTimelineBuilder(sorted, new ArrayList<>(), getCurrentParentId(), SortedMode.Time));
            return;
        }
        DropboxTimelineBuilder builder = new DropboxTimelineBuilder(sorted, new ArrayList<>(), getCurrentParentId(), sortedMode);
        // The adapter is created on the first show and gets new content on later calls. It
        // receives selectedFileIds, and its per-item select callback goes through toggle.
        if (null == adapter) {
            adapter = new DropboxFileAdapter(mActivity, builder, selectedFileIds, true, null);
            adapter.setListView(listView);
            adapter.setOnItemSelectedListener((dropbox, selected) -> toggle(dropbox));
            listView.setAdapter(adapter);
        } else {
            adapter.setDropboxList(builder);
        }
        // The mode is reapplied on every show, so a mode change takes effect on the next redraw.
        adapter.setDisplayMode(displayMode);
        adapter.notifyDataSetChanged();
        // The empty view appears only when the builder produced no items at all, headers included.
        emptyView.setVisibility(builder.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The image filter: each day's images as a grid (SortedTypeItem) under the day's header. */
    private void showImageDays(DropboxTimelineBuilder builder) {
        // Each timeline item opens a new day and the images after it join that day. This relies on
        // the builder's list starting with a timeline item.
        List<Dropbox> days = new ArrayList<>();
        List<List<Dropbox>> images = new ArrayList<>();
        for (Dropbox dropbox : builder.items) {
            if (dropbox.mIsTimeline) {
                days.add(dropbox);
                images.add(new ArrayList<>());
            } else {
                images.get(images.size() - 1).add(dropbox);
            }
        }
        // Resource 0 is never inflated because getView builds every row itself: a header with the
        // timeline item's mFileName as its label, over a grid of that day's images.
        listView.setAdapter(new ArrayAdapter<Dropbox>(mActivity, 0, days) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout day = new LinearLayout(getContext());
                day.setOrientation(LinearLayout.VERTICAL);
                DropboxTimelineItemView header = new DropboxTimelineItemView(getContext());
                header.setTimeLine(getItem(position).mFileName);
                SortedTypeItem grid = new SortedTypeItem(getContext(), UserDropboxFragment.this::onFileClick);
                grid.setList(images.get(position));
                // The divider is hidden under the last day: with 3 days, positions 0 and 1 show it
                // and position 2 does not.
                grid.setDividerVisible(position < getCount() - 1);
                day.addView(header);
                day.addView(grid);
                return day;
            }
        });
        emptyView.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onFileClick(Dropbox dropbox) {
        // Headers are labels, not files, and null can come from the grid.
        if (null == dropbox || dropbox.mIsTimeline) {
            return;
        }
        // Folders open in every mode except Select, where a folder is toggled like a file. In Send
        // mode, folders still open.
        if (dropbox.mIsDir && DropboxBaseActivity.DisplayMode.Select != displayMode) {
            openFolder(dropbox);
            return;
        }
        if (DropboxBaseActivity.DisplayMode.Normal == displayMode) {
            // Normal mode opens the detail screen with the disk config for the host's source id.
            // Modes other than Normal, Select and Send do nothing.
            startActivity(com.selnotro.atwork.modules.dropbox.activity.DropboxFileDetailActivity.getIntent(mActivity, dropbox,
                    com.selnotro.atwork.manager.DropboxManager.getInstance().getDropboxConfig(mActivity, host().sourceId)));
        } else if (DropboxBaseActivity.DisplayMode.Select == displayMode || DropboxBaseActivity.DisplayMode.Send == displayMode) {
            toggle(dropbox);
        }
    }

    private void toggle(Dropbox dropbox) {
        // The host runs its Send mode with the list in select mode; the host keeps the picked files.
        if (DropboxBaseActivity.DisplayMode.Send == host().displayMode) {
            host().toggleSelect(dropbox, selectedFileIds);
        } else if (!selectedFileIds.remove(dropbox.mFileId)) {
            selectedFileIds.add(dropbox.mFileId);
        }
        // Runs in both branches, so the host's buttons and the redrawn rows follow every toggle.
        host().updateDeleteMoveButtons(selectedFileIds);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No request is made: show picks the folder's children from allFiles, which already holds
     * every folder.
     */
    private void openFolder(Dropbox folder) {
        folderPath.add(folder);
        host().setTitleText(folder.mFileName);
        show();
    }

    /** The folder a search found, opened as the current one. */
    public void openSearchedDir(Dropbox dir) {
        if (null != dir) {
            openFolder(dir);
        }
    }

    private interface NameCallback {
        void onName(String name);
    }

    private void askName(String current, NameCallback callback) {
        EditText input = new EditText(mActivity);
        input.setHint(R.string.input_name);
        input.setText(current);
        new AlertDialog.Builder(mActivity).setView(input).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The name is trimmed, and a blank name closes the dialog without a request or
                    // a message.
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        callback.onName(name);
                    }
                }).show();
    }

    private interface Request {
        ApiResponse send();
    }

    /** Sends the request off the main thread, then reloads the list (or shows the error). */
    private void run(Request request) {
        // The request runs off the main thread; only the answer is handled on it.
        ExecutorProvider.getRequestExecutor().execute(() -> {
            ApiResponse response = request.send();
            mainHandler.post(() -> {
                if (!response.isSuccess()) {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Dropbox, response.status, response.error);
                }
                // Sent even after a failure, so the list reloads through dataFreshReceiver either
                // way, as long as the fragment is started.
                DropboxBaseActivity.sendDropboxDataFresh();
            });
        });
    }

    private void delete(List<String> ids) {
        new AlertDialog.Builder(mActivity).setMessage(R.string.delete_these_files).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Selection and mode are reset as soon as the user confirms, before the server
                    // answers. ids is a copy, so clearing the set does not change what is sent.
                    run(() -> DropboxApi.getInstance().deleteFiles(mActivity, host().domainId, host().sourceType, host().sourceId, ids));
                    selectedFileIds.clear();
                    host().setDisplayMode(DropboxBaseActivity.DisplayMode.Normal);
                }).show();
    }

    public void selectAll() {
        // Adds to the current selection and only takes files whose parent is the current folder,
        // compared against the real parents in allFiles.
        for (Dropbox dropbox : allFiles) {
            if (getCurrentParentId().equals(dropbox.mParentId)) {
                selectedFileIds.add(dropbox.mFileId);
            }
        }
        host().updateDeleteMoveButtons(selectedFileIds);
        show();
    }

    public void clearSelectedFiles() {
        selectedFileIds.clear();
        show();
    }

    public void deleteSelectedFiles() {
        if (!selectedFileIds.isEmpty()) {
            delete(new ArrayList<>(selectedFileIds));
        }
    }

    public void moveSelectedFiles() {
        if (selectedFileIds.isEmpty()) {
            return;
        }
        DropboxBaseActivity host = host();
        // Hands the move screen the current folder and a copy of the selected ids; the outcome
        // comes back in onActivityResult.
        Intent intent = MoveToDropboxActivity.newIntent(mActivity, host.domainId, host.sourceId, host.sourceType, getCurrentParentId(), new ArrayList<>(selectedFileIds));
        startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the selection and the mode as they were.
        if (REQUEST_MOVE == requestCode && android.app.Activity.RESULT_OK == resultCode) {
            selectedFileIds.clear();
            host().setDisplayMode(DropboxBaseActivity.DisplayMode.Normal);
            refresh();
        }
    }

    public void createNewFolder() {
        // The parent id and host() are read inside the request lambda, when it runs on the
        // executor.
        askName("", name -> run(() -> DropboxApi.getInstance().createFolder(mActivity, host().domainId, host().sourceType, host().sourceId, getCurrentParentId(), name)));
    }

    /** In the move screen: moves the files it was given into the current folder, then closes. */
    public void moveToCurrentFolder() {
        DropboxBaseActivity host = host();
        // A file passed in to be saved takes precedence: it is added to the current folder by its
        // media id, and the move ids are not read.
        Dropbox saved = host.getIntent().getParcelableExtra(com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity.KEY_INTENT_SAVE_FILE);
        if (null != saved) {
            Context context = mActivity.getApplicationContext();
            String parentId = getCurrentParentId();
            ExecutorProvider.getRequestExecutor().execute(() -> {
                ApiResponse response = DropboxApi.getInstance().addFile(context, host.domainId, host.sourceType, host.sourceId, parentId, saved.mFileName, saved.mFileSize, saved.mMediaId);
                mainHandler.post(() -> finishWith(host, response));
            });
            return;
        }
        ArrayList<String> ids = host.getIntent().getStringArrayListExtra(MoveToDropboxActivity.KEY_INTENT_MOVE_FILE_IDS);
        // With neither extra there is nothing to do, and the screen stays open.
        if (null == ids) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // The body is {"ids": [...], "target_parent": current folder id}. A JSON error returns
            // without a request or a message.
            body.put("ids", new JSONArray(ids));
            body.put("target_parent", getCurrentParentId());
        } catch (Exception e) {
            return;
        }
        Context context = mActivity.getApplicationContext();
        // The target is the host's source type and source id joined by a slash.
        String target = host.sourceType + "/" + host.sourceId;
        ExecutorProvider.getRequestExecutor().execute(() -> {
            ApiResponse response = DropboxApi.getInstance().moveFile(context, host.domainId, host.sourceType.toString(), host.sourceId, target, body.toString());
            mainHandler.post(() -> finishWith(host, response));
        });
    }

    /** Closes the move or save screen with RESULT_OK once the request went through. */
    private static void finishWith(DropboxBaseActivity host, ApiResponse response) {
        // On failure the screen stays open after the error is shown, so the user can try again.
        if (!response.isSuccess()) {
            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Dropbox, response.status, response.error);
            return;
        }
        // Listeners elsewhere reload before the screen closes with RESULT_OK for its caller.
        DropboxBaseActivity.sendDropboxDataFresh();
        host.setResult(android.app.Activity.RESULT_OK);
        host.finish();
    }

    /** Uploads the files to the media center, then adds them to the current folder. */
    public void uploadFiles(List<FileData> files, String domainId, String sourceId, Dropbox.SourceType sourceType) {
        // Captured when the upload starts, so files land in the folder that was open then, even if
        // the user moves on.
        String parentId = getCurrentParentId();
        Context context = mActivity.getApplicationContext();
        for (FileData fileData : files) {
            // One random id per file serves as both the upload's message id and the media id given
            // to addFile. The listener is matched by it through getMsgId.
            String mediaId = UUID.randomUUID().toString();
            File file = new File(fileData.filePath);
            // The listener is registered before uploadFile starts, so no callback for this id can
            // arrive first. It removes itself on success or on failure.
            MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
                @Override
                public String getMsgId() {
                    return mediaId;
                }

                @Override
                public MediaCenterNetManager.UploadType getUploadType() {
                    return MediaCenterNetManager.UploadType.COMMON_FILE;
                }

                @Override
                public void uploadSuccess(String id) {
                    MediaCenterNetManager.removeUploadListener(this);
                    // The file's size is read when the upload succeeds, and the add goes through
                    // run, so the list reloads afterwards.
                    run(() -> DropboxApi.getInstance().addFile(context, domainId, sourceType, sourceId, parentId, file.getName(), file.length(), mediaId));
                }

                @Override
                public void uploadFailed(int errorCode, String errorMsg, boolean netResponseTimeOut) {
                    MediaCenterNetManager.removeUploadListener(this);
                    // The server's message is shown, and the file is not added or retried.
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void uploadProgress(double progress) {
                }
            });
            MediaRequestBuilder builder = MediaRequestBuilder.create();
            builder.mMsgId = mediaId;
            builder.mFilePath = fileData.filePath;
            MediaCenterNetManager.uploadFile(context, builder);
        }
    }

    public void setSelectDisplayMode(DropboxBaseActivity.DisplayMode mode) {
        displayMode = mode;
        // Leaving selection for Normal clears it; switching between other modes keeps it.
        if (DropboxBaseActivity.DisplayMode.Normal == mode) {
            selectedFileIds.clear();
        }
        show();
    }

    public void setMoveDisplayMode(DropboxBaseActivity.DisplayMode mode) {
        setSelectDisplayMode(mode);
    }

    public void setNormalDisplayMode(DropboxBaseActivity.DisplayMode mode) {
        setSelectDisplayMode(mode);
    }

    /**
     * Only redraws: the same allFiles is rebuilt in the new order without a request.
     */
    public void setSortedMode(SortedMode mode) {
        sortedMode = mode;
        show();
    }

    /** Goes up one folder; false at the root. */
    @Override
    protected boolean onBackPressed() {
        if (folderPath.isEmpty()) {
            return false;
        }
        // At the root the title is set to null.
        folderPath.removeLast();
        host().setTitleText(folderPath.isEmpty() ? null : folderPath.getLast().mFileName);
        show();
        return true;
    }

    /**
     * Public entry for the host, with the same result as onBackPressed.
     */
    public boolean goBack() {
        return onBackPressed();
    }
}
