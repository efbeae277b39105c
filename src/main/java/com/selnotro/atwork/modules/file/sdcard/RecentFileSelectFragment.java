/*
 * Serves as the picker's first page. It lists recent files and offers a local-files row and an
 * optional Dropbox row. FileSelectDataManager is given mHandler, and message 4240 with the recent
 * list sets up the adapter and shows the header views. The local row passes
 * LocalFileFolderFragment to the host. The Dropbox row opens SaveToDropboxActivity for result, and
 * its chosen files become the result of the hosting activity. Selection toggling writes to
 * FileSelectActivity.selectedFiles, matching entries by media id when both have one.
 */
package com.selnotro.atwork.modules.file.sdcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.manager.FileSelectDataManager;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.FileListAdapter;
import com.selnotro.atwork.modules.file.listener.FragmentPathListener;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近的文件
 */
public class RecentFileSelectFragment extends BaseFileSelectFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "b";
    /** 本地文件 */
    private RelativeLayout localFileLayout;
    /**
     * 最近的文件的listView;
     */
    private ListView recentListView;
    /** 当前的文件(即)最近的文件的字样 */
    private TextView currentFileText;
    /** 已选择的文件 */
    private List<FileData> selectedFiles;
    /** 分割线 */
    private View upLineView, dividerView;
    /** 最近的文件集合 */
    private List<FileData> recentFiles;
    /**
     * 最近的文件的adapter
     */
    private FileListAdapter adapter;
    /**
     * Last what-code seen by mHandler.
     */
    private int lastMessageWhat;

    //************************************以下是关于dropbox的一些变量
    /** 关于dropbox的布局 */
    private View dropboxLayout;
    /** 是否添加dropbox_item */
    private boolean showDropboxItem;


    /**
     * The list has no adapter until this message arrives, so recentFiles is set before any row can
     * be clicked.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;

            switch (lastMessageWhat){
                // 最近的文件加载完毕
                case 4240:
                    recentFiles = (List<FileData>)msg.obj;
                    // The header text and lines are shown only when there is at least one recent
                    // file.
                    if(!recentFiles.isEmpty()){
                        currentFileText.setVisibility(View.VISIBLE);
                        upLineView.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }


                    // A new adapter is built with the shared selection list so that
                    // already-selected files show as checked.
                    adapter = new FileListAdapter(mActivity, recentFiles, selectedFiles, isMultiSelect());
                    recentListView.setAdapter(adapter);

                break;

            }
        }
    };//mHandler

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.select_local_file_layout://本地文件
                       LocalFileFolderFragment localFileFolderFragment = new LocalFileFolderFragment();
                    host.onPathSelected(localFileFolderFragment, LocalFileFolderFragment.TAG);

                    break;

                case R.id.select_dropbox_file_layout://选择dropbox中的文件
                    Dropbox dropbox = new Dropbox();
                    // Targets the current user's own Dropbox space: the domain from AppConfig2,
                    // the logged-in user's id as source and the User source type.
                    dropbox.mDomainId = AppConfig2.DOMAIN_ID;
                    dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(mActivity);
                    dropbox.mSourceType = Dropbox.SourceType.User;

                    Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.DisplayMode.Send, true);
                    // Request code 123 is matched again in onActivityResult.
                    startActivityForResult(intent, 123);

                    break;
            }

        }
    };


    private FragmentPathListener host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        FileSelectActivity fileSelectActivity = (FileSelectActivity)activity;
        host = fileSelectActivity;

        // Shared by reference with the activity and the other picker fragments.
        selectedFiles = fileSelectActivity.selectedFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecentFiles();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews(View view) {
        //******获取本地文件
        localFileLayout = (RelativeLayout) view.findViewById(R.id.select_local_file_layout);
        localFileLayout.setOnClickListener(mOnClickListener);
        //*******获取最近的文件
        recentListView = (ListView) view.findViewById(R.id.recent_files_listview);
        recentListView.setOnItemClickListener(this);
        //当前文件TextView
        currentFileText = (TextView) view.findViewById(R.id.current_file_tv);
        upLineView = view.findViewById(R.id.lineview_up);
        dividerView = view.findViewById(R.id.v_common_divider);
        // The header stays hidden until a non-empty recent list arrives.
        currentFileText.setVisibility(View.GONE);
        upLineView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        //*********** dropbox
        dropboxLayout = view.findViewById(R.id.select_dropbox_file_layout);
        dropboxLayout.setOnClickListener(mOnClickListener);

    }

    /** 获取最近的文件夹 */
    private void setupRecentFiles() {
        // The result comes back through mHandler as message 4240.
        FileSelectDataManager.getInstance().loadRecentFiles(mHandler);

        // Requires arguments to be set. The Dropbox row shows only if "show_dropbox_item" is true
        // and AppConfig2.dropboxEnabled is on.
        showDropboxItem = getArguments().getBoolean("show_dropbox_item",false);
        dropboxLayout.setVisibility(showDropboxItem&&AppConfig2.dropboxEnabled?View.VISIBLE:View.GONE);
    }

    /**
     * 点击了一个item之后
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        final FileData fileData = recentFiles.get(position);
        if(null == fileData) {
            return;
        }

        // Same rule as the media list: limits apply only when selecting, and a true result ends
        // the click.
        if(!fileData.isSelect && checkSelectLimit(fileData)) {
            return;
        }

        fileData.isSelect = !fileData.isSelect;
        FileItemLinearLayoutView fileItemView = (FileItemLinearLayoutView) view;
        fileItemView.setChecked(fileData.isSelect);
        toggleFileSelection(fileData);

    }


    /**
     * fileData已经被加入集合或已经从集合中删除
     */
    @Override
    protected void toggleFileSelection(final FileData fileData){
        boolean exist = false;
        for(FileData file : selectedFiles) {
            if (file == null) continue;

            // When both entries carry a media id, only the ids are compared, ignoring case, so
            // "abc" matches "ABC". If either id is empty, the comparison falls back to path,
            // ignoring case, plus fileType.
            if(!TextUtils.isEmpty(file.getMediaId()) && !TextUtils.isEmpty(fileData.getMediaId())) {
                // 两者都有mediaId时, 按mediaId判断
                if(file.getMediaId().equalsIgnoreCase(fileData.getMediaId())){
                    // 有相同项存在,本次点击是移除，而不是添加
                    exist = true;
                }else{
                    // Different media ids mean no match, even if the paths are equal.
                    continue;
                }

            }else {
                // 无 mediaId, 使用 文件路径 与 文件类型 进行判断
                if(!fileData.filePath.equalsIgnoreCase(file.filePath) || !file.fileType.equals(fileData.fileType)){
                    continue;
                }

                exist = true;
            }

            // 有相同项存在,移除
            selectedFiles.remove(file);
            ((FileSelectActivity)mActivity).onSelectedFilesChanged();
            // Breaking right after remove means the for-each never advances over the changed list.
            break;
        }


        // When no entry matched, the file is added and the activity is notified.
        if(exist){
            return;
        }

        //add
        selectedFiles.add(fileData);

        ((FileSelectActivity)mActivity).onSelectedFilesChanged();
    }

    @Override
    protected List<FileData> getSelectedFiles() {
        return selectedFiles;
    }



    @Override
    protected boolean onBackPressed() {
        // Back on this first page finishes the picker activity.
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



    //***************** dropbox处理 start

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        if(requestCode == 123){
            if(null  == data){
                return ;
            }

            // The Dropbox files chosen under this key become the activity's result under
            // "GET_FILE_LIST_FLAG". The page then closes with a slide-out animation.
            ArrayList<FileData> fileList = (ArrayList<FileData>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL");
            Intent intent = new Intent();
            intent.putExtra("GET_FILE_LIST_FLAG",fileList);
            mActivity.setResult(Activity.RESULT_OK,intent);
            finish();
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

    }


    //***************** dropbox处理 end

}
