package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 网盘的读写设置 of a source, and when its file list was last refreshed.
 */
public class DropboxConfig implements java.io.Serializable {

    public boolean mReadOnly;

    public long mLastRefreshTime;
}
