/*
 * Shows the local-storage category list: phone memory, SD card, images, audio and video. Once the
 * view is created, a worker thread counts the image, audio and video files. Message 4097 then
 * returns control to mHandler, which closes the loading dialog and hands the counts to the
 * adapter. Tapping a row builds the matching child fragment with a "TITLE" argument and passes it
 * to the host activity through FragmentPathListener.
 */
package com.selnotro.atwork.modules.file.sdcard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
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
import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.selnotro.atwork.modules.file.listener.FragmentPathListener;
import com.selnotro.atwork.modules.image.viewer.ImageFileFragment;
import com.selnotro.atwork.support.BaseFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地文件：包含SD卡、手机内存、图片、视频、音频
 */
public class LocalFileFolderFragment extends BaseFragment {

    public static final String TAG = "e";

    //上次捕获的msg.what
    private int lastMessageWhat;
    private Activity mActivity;

    /**本地文件列表*/
    private ListView mListView;
    private LocalFileAdapter localFileAdapter;

    /**标识不同类别的文件的数量*/
    private int [] fileCounts = new int[6];

    /**用于通信*/
    private FragmentPathListener host;

    /**加载文件异步加载*/
    private ExecutorService executor;
    private LoadingDialog2 loadingDialog;



    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage can touch the dialog and adapter while the count task runs elsewhere.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;

            switch (lastMessageWhat){
                // 4097 is sent only after fileCounts has been filled.
                case 4097://标记为加载完毕
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }

                    //设置图片数量等
                    if(localFileAdapter != null){
                        localFileAdapter.setFileCounts(fileCounts);
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LocalFileAdapter.LocalFileType fileType = (LocalFileAdapter.LocalFileType) localFileAdapter.getItem(position);

            Bundle bundle = new Bundle();
            // Every branch starts from the same bundle holding the tapped row's title.
            bundle.putString("TITLE",localFileAdapter.getItemTitle(position));
            if(fileType == LocalFileAdapter.LocalFileType.Image){//图片类型
                ImageFileFragment imageFileFragment = new ImageFileFragment();
                // The image fragment is created without arguments, so the title bundle is not
                // passed to it.
                host.onPathSelected(imageFileFragment,ImageFileFragment.TAG);

            }else if(fileType == LocalFileAdapter.LocalFileType.PhoneRam || fileType == LocalFileAdapter.LocalFileType.SDCard){//手机内存和SD卡

                SdcardFileFragment sdcardFileFragment = new SdcardFileFragment();
                String phoneRamPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // For SD card the path comes from LocalFileAdapter.getSdCardPath; for phone memory
                // it is the primary external storage directory.
                bundle.putString("SDCARD_PATH",fileType == LocalFileAdapter.LocalFileType.SDCard?LocalFileAdapter.getSdCardPath(getActivity()):phoneRamPath);
                sdcardFileFragment.setArguments(bundle);
                host.onPathSelected(sdcardFileFragment,SdcardFileFragment.TAG);

            }else{//音频和视频
                // Any other type, meaning audio or video here, opens MediaFileListFragment. The
                // type is set through its setter, and that fragment saves it in instance state.
                MediaFileListFragment mediaFileListFragment = new MediaFileListFragment();
                mediaFileListFragment.setLocalFileType(fileType);
                mediaFileListFragment.setArguments(bundle);

                host.onPathSelected(mediaFileListFragment,MediaFileListFragment.TAG);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The activity must implement FragmentPathListener, otherwise this cast throws.
        host = (FragmentPathListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_file, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadFileCounts();
    }

    /**
     * 加载不同类别文件
     */
    private void loadFileCounts() {
        // Only one task is submitted to this pool. Calling shutdown right after it still lets that
        // task run to the end while refusing any new work.
        executor = Executors.newFixedThreadPool(4);
        loadingDialog = new LoadingDialog2(mActivity);
        loadingDialog.show();
        executor.execute(()->{
            // Only slots 0 to 2 of the six-slot array are written here (images, audio, video, in
            // that order); the rest stay 0.
            fileCounts[0] = FileAlbumService.getInstance().getImageCount();
            fileCounts[1] = FileAlbumService.getInstance().getAudioCount();
            fileCounts[2] = FileAlbumService.getInstance().getVideoCount();
            // The message is sent after all three writes, so the handler reads complete counts.
            mHandler.obtainMessage(4097).sendToTarget();
        });
        executor.shutdown();
    }

    @Override
    protected void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.local_file_folder_listview);
        localFileAdapter = new LocalFileAdapter(mActivity);
        mListView.setAdapter(localFileAdapter);

        mListView.setOnItemClickListener(mItemClickListener);

    }

    @Override
    protected boolean onBackPressed() {
        // Back on this page finishes the whole picker activity rather than popping a fragment.
        getActivity().finish();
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
    }
}
