/*
 * Enforces the selection limits shared by the file-picking fragments. A subclass calls
 * checkSelectLimit before marking a file selected. It reads the file-count, single-size and
 * total-size limits from the hosting FileSelectActivity and shows a toast when one would be
 * broken. The checks walk the list returned by getSelectedFiles, and multi-select mode also calls
 * toggleFileSelection, so subclasses must override both hooks; the base versions return null and
 * do nothing.
 */
package com.selnotro.atwork.modules.file.sdcard;

import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.FileSizeFormatter2;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public abstract class BaseFileSelectFragment extends BaseFragment {

    /**
     * 调用该方法前必须保证被点击的fileData.isSelect是false
     */
    protected boolean checkSelectLimit(FileData fileData) {
        // In multi-select mode only the total size is checked. If it fits, the file is added
        // straight away and completeSelection is called, and true is still returned so the caller
        // does not toggle it a second time.
        if(isMultiSelect()) {
            // 文件总大小有限制
            if(isTotalSizeExceeded(fileData)) {
                final String totalFileSize = FileSizeFormatter2.formatSize(getMaxTotalFileSize());
                ToastUtil.showToast(getString(R.string.max_total_select_file_size, totalFileSize));
                return true;
            }

            toggleFileSelection(fileData);
            ((FileSelectActivity)mActivity).completeSelection();
            return true;
        }else {
            // 匹配数量限制
            if(isFileCountFull()) {
                ToastUtil.showToast(getString(R.string.max_select_file_num, getMaxFileNum() + ""));
                return true;
            }

            // 匹配单个文件大小的限制
            if(isSingleFileTooLarge(fileData)) {
                final String singleFileSize = FileSizeFormatter2.formatSize(getMaxSingleFileSize());
                ToastUtil.showToast(getString(R.string.max_single_select_file_size, singleFileSize));
                return true;
            }

            // 文件总大小有限制
            if(isTotalSizeExceeded(fileData)) {
                final String totalFileSize = FileSizeFormatter2.formatSize(getMaxTotalFileSize());
                ToastUtil.showToast(getString(R.string.max_total_select_file_size, totalFileSize));
                return true;
            }
        }

        return false;
    }

    protected void toggleFileSelection(FileData fileData){
        // 子类未作实现
    }

    protected List<FileData> getSelectedFiles() {
        // 子类未作实现
        return null;
    }

    /**
     * Returns false whenever the fragment is not attached to a FileSelectActivity, including when
     * getActivity() is null.
     */
    public boolean isMultiSelect(){
        FragmentActivity activity = getActivity();
        if(activity instanceof FileSelectActivity){
            FileSelectActivity fileSelectActivity = (FileSelectActivity)activity;
            return fileSelectActivity.isMultiSelect();
        }

        return false;
    }

    private boolean isFileCountFull() {
        // Uses >= because the check runs before the new file is added. For example, with a maximum
        // of 9 and 9 already selected, a tenth is refused.
        return getSelectedFiles().size() >= getMaxFileNum();
    }

    private boolean isSingleFileTooLarge(FileData fileData) {
        final long maxSingleFileSize = getMaxSingleFileSize();
        // A limit of -1 means no per-file limit.
        if(-1 == maxSingleFileSize){
            return false;
        }

        return  fileData.size > maxSingleFileSize;
    }

    private boolean isTotalSizeExceeded(FileData fileData) {
        final long maxTotalFileSize = getMaxTotalFileSize();
        if(-1 == maxTotalFileSize) {
            return false;
        }

        // Adds the sizes of the files already selected to the candidate's size. For example, 3 MB
        // + 4 MB selected plus a 2 MB candidate gives 9 MB, which exceeds an 8 MB limit; a total
        // exactly equal to the limit passes.
        long totalSelectFileSize = 0;
        for (FileData file : getSelectedFiles()) {
            totalSelectFileSize += file.size;
        }

        totalSelectFileSize += fileData.size;

        return totalSelectFileSize > maxTotalFileSize;
    }

    private int getMaxFileNum() {
        // These limit getters cast mActivity, so the host must be a FileSelectActivity or a
        // ClassCastException is thrown.
        FileSelectActivity activity = (FileSelectActivity)mActivity;
        return activity.getMaxFileNum();
    }

    private long getMaxSingleFileSize() {
        FileSelectActivity activity = (FileSelectActivity)mActivity;
        return activity.getMaxSingleFileSize();
    }

    private long getMaxTotalFileSize() {
        FileSelectActivity activity = (FileSelectActivity)mActivity;
        return activity.getMaxTotalFileSize();
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
