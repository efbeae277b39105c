/*
 * Tracks one file download for a FileStatusInfo and writes each stage back into it. Progress
 * stores a whole-number percentage, success moves DOWNLOADING to DOWNLOADED, and failure sets
 * NOT_DOWNLOAD or DOWNLOAD_FAIL. Success and failure both notify the listener and unregister this
 * callback by key id.
 */
package com.selnotro.atwork.modules.bing.callback.download;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.callback.UpdateFileDataListener;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.utils.ToastUtil;

public class FileDownloadCallback implements MediaCenterNetManager.DownloadListener {

    public FileStatusInfo fileStatusInfo;

    public UpdateFileDataListener listener;

    public FileDownloadCallback(FileStatusInfo fileStatusInfo, UpdateFileDataListener listener) {
        this.fileStatusInfo = fileStatusInfo;
        this.listener = listener;
    }

    @Override
    public String getMsgId() {
        // The key id doubles as the id under which MediaCenterNetManager removes this listener.
        return fileStatusInfo.getKeyId();
    }

    @Override
    public void onSuccess() {
        // Only a DOWNLOADING status is promoted. If the status was changed elsewhere meanwhile, it
        // is left as is and the listener is not called.
        if (FileStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
            // The path stays the unique target the download was started with.
            //设置下载成功
            fileStatusInfo.setFileStatus(FileStatus.DOWNLOADED);
            listener.onFileStatusChanged(fileStatusInfo);
        }
        MediaCenterNetManager.removeDownloadListener(getMsgId());

        BingFragmentHelper.refreshBingList();
        BingFragmentHelper.notifyFileStatusChanged();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg, boolean isNeedReturn) {
        // Code -99 shows no toast and resets the file to NOT_DOWNLOAD. Any other code shows a
        // toast and marks DOWNLOAD_FAIL.
        if (errorCode != -99) {
            ToastUtil.showToast(AtworkApplication.getResourceString(R.string.download_file_fail));
        }
        //取消下载
        if (errorCode == -99) {
            fileStatusInfo.setFileStatus(FileStatus.NOT_DOWNLOAD);
        } else {
            fileStatusInfo.setFileStatus(FileStatus.DOWNLOAD_FAIL);
        }
        listener.onFileStatusChanged(fileStatusInfo);
        MediaCenterNetManager.removeDownloadListener(getMsgId());

        // The listener is always told of the failure, but the shared list refresh and notification
        // run only when isNeedReturn is true.
        if (isNeedReturn) {
            BingFragmentHelper.refreshBingList();
            BingFragmentHelper.notifyFileStatusChanged();
        }

    }

    @Override
    public void onProgress(double progress) {
        // Fractional progress is truncated, so 42.9 is stored as 42.
        fileStatusInfo.setProgress((int) progress);

        BingFragmentHelper.refreshBingList();
        BingFragmentHelper.notifyFileStatusChanged();
    }
}
