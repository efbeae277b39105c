/*
 * Lists either the audio or the video files on the device, chosen by fileType, and lets the user
 * select them against the shared limits. refresh runs on a single-thread executor that queries
 * FileAlbumService and turns each item into a FileData. It posts the additions to files back to
 * the main thread and then sends message 18, which closes the loading dialog and gives files to
 * the adapter. Selections go into the FileSelectActivity.selectedFiles list, which is taken by
 * reference in onAttach and shared with the activity.
 */
package com.selnotro.atwork.modules.file.sdcard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.manager.FileAlbumService;
import com.selnotro.atwork.infrastructure.model.file.AudioItem;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.VideoItem;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.FileListAdapter;
import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * the fragment of music and video listview
 */
public class MediaFileListFragment extends BaseFileSelectFragment {
    public static final String TAG = "c";
    /** the listView to show audio or video */
    private ListView fileListView;
    /**
     * the audio or video list adapter
     */
    private FileListAdapter adapter;

    /**
     *  LocalFileAdpater中定义了的localFileType
     */
    private LocalFileAdapter.LocalFileType fileType;

    /**
     * Starts empty so initViews can give the adapter a list before loading finishes. It is changed
     * only on the handler's thread.
     */
    private List<FileData> files = new ArrayList<>();
    /** selected file list */
    private List<FileData> selectedFiles;
    private int lastMessageWhat;
    private ExecutorService executor;
    private LoadingDialog2 loadingDialog;
    private Activity mActivity;


    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;
            switch (lastMessageWhat){
                //得到文件Item集合
                case 4240:
                    files = (List<FileData>)msg.obj;
                    adapter.setFiles(files);
                    break;
                //关闭loading，刷新列表
                case 18:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }

                    // Because message 18 is queued after the posted addAll on the same handler,
                    // files is already filled when it is handed over here.
                    adapter.setFiles(files);


                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // position indexes files, which matches the rows only while the adapter holds this
            // same list.
            final FileData fileData = files.get(position);
            if(null == fileData) {
                return;
            }

            // Limits are checked only when selecting, so deselecting is never blocked. A true
            // result ends the click; in multi-select mode the base class has then already toggled
            // the file.
            if(!fileData.isSelect && checkSelectLimit(fileData)) {
                return;
            }

            // Flips the flag, updates the row's checkbox and keeps the shared list in step.
            fileData.isSelect = !fileData.isSelect;
            FileItemLinearLayoutView fileItemView = (FileItemLinearLayoutView) view;
            fileItemView.setChecked(fileData.isSelect);
            toggleFileSelection(fileData);
        }
    };

    public void setLocalFileType(LocalFileAdapter.LocalFileType localFileType){
        if(localFileType == null){
            // A null type is refused. The type decides what refresh loads.
            throw new IllegalArgumentException("invalid argument on setlocakFileType()");
        }

        this.fileType = localFileType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The activity's list is shared by reference, so adds and removes here are seen by the
        // activity and by other picker fragments.
        selectedFiles = ((FileSelectActivity)activity).selectedFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved type is used only when the setter was not called, as happens after the
        // fragment is recreated.
        if(fileType == null && savedInstanceState != null){
            fileType = (LocalFileAdapter.LocalFileType) savedInstanceState.getSerializable("localFileType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment still knows whether to load audio or video.
        outState.putSerializable("localFileType", fileType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_traversal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first, because refresh submits to the executor it creates.
        initData();
        refresh();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews(View view) {
        fileListView = (ListView) getView().findViewById(R.id.file_list_view);
        // The adapter gets the shared selection list and the mode so it can draw check states.
        adapter = new FileListAdapter(mActivity, files, selectedFiles, isMultiSelect());
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(mItemClickListener);
    }

    private void initData() {
        executor = Executors.newSingleThreadExecutor();
    }

    private void refresh() {
        loadingDialog = new LoadingDialog2(mActivity);
        loadingDialog.show();
        executor.execute(() ->{

            // With no type, loading is skipped and the dialog is just closed, leaving the list
            // empty. Types other than Audio and Video also load nothing.
            if(fileType == null){
                mHandler.obtainMessage(18).sendToTarget();
                return;
            }
            switch (fileType) {
                case Audio:
                    loadAudioFiles();
                    break;
                case Video:
                    loadVideoFiles();
                    break;
            }
            mHandler.obtainMessage(18).sendToTarget();
        });
    }

    private void loadAudioFiles() {
      // Runs on the executor thread. Null items are skipped, and only path, title and size are
      // copied.
      List<AudioItem> items = FileAlbumService.getInstance().getAudioItems();
        final List<FileData> loaded = new ArrayList<>();
        for (AudioItem item : items) {
            if(item == null){
                continue;
            }

            FileData fileData = new FileData();
            fileData.fileType = FileData.FileType.File_Audio;
            fileData.filePath = item.path;
            fileData.title = item.title;
            fileData.size = item.size;
            loaded.add(fileData);
        }
        // The addAll is posted to the main thread so files is never changed while the adapter
        // reads it there.
        mHandler.post(() -> files.addAll(loaded));
    }


    private void loadVideoFiles() {
        List<VideoItem> videoItems = FileAlbumService.getInstance().getVideoItems();
        final List<FileData> loaded = new ArrayList<>();
        for (VideoItem videoItem : videoItems) {
            if(videoItem == null){
                continue;
            }

            FileData fileData = new FileData();
            fileData.fileType = FileData.FileType.File_Video;
            fileData.filePath = videoItem.filePath;
            fileData.title = videoItem.title;
            fileData.size = videoItem.size;
            loaded.add(fileData);
        }
        mHandler.post(() -> files.addAll(loaded));

    }

    /**
     * fileData已经被加入集合或已经从集合中删除
     */
    @Override
    protected void toggleFileSelection(final FileData fileData){
        // A match is the same path ignoring case plus the same fileType. For example,
        // "/sdcard/A.mp3" and "/SDCARD/a.mp3", both audio, match and are removed. The loop breaks
        // right after remove, so the for-each never advances over the changed list.
        boolean exist = false;
        for(FileData file : selectedFiles) {
            if (file == null) continue;
            if(file.filePath.equalsIgnoreCase(fileData.filePath) && file.fileType.equals(fileData.fileType)) {
                // 有相同项存在,移除
                exist = true;
                selectedFiles.remove(file);

                ((FileSelectActivity)mActivity).onSelectedFilesChanged();

                break;
            }
        }

        // When nothing matched, the file is appended and the activity is told the selection
        // changed.
        if(exist){
            return;
        }

        //无相同项, 添加
        selectedFiles.add(fileData);

        ((FileSelectActivity)mActivity).onSelectedFilesChanged();
    }

    @Override
    protected List<FileData> getSelectedFiles() {
        return selectedFiles;
    }



    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All pending messages are dropped.
        mHandler.removeCallbacksAndMessages(null);
        // shutdown lets any running load finish. Its later posts and messages are dropped by the
        // removal above.
        if(executor != null){
            executor.shutdown();
        }
    }
}
