package com.selnotro.atwork.infrastructure.model.file;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

/**
 * A file shown with its transfer state: what CommonFileStatusView and the download callback read and update.
 */
public interface FileStatusInfo {

    String getKeyId();

    String getName();

    String getPath();

    void setPath(String filePath);

    long getSize();

    FileStatus getFileStatus();

    void setFileStatus(FileStatus fileStatus);

    String getMediaId();

    int getProgress();

    void setProgress(int progress);

    FileData.FileType getFileType();

    boolean isNeedActionMore();
}
