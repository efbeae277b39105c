package com.selnotro.atwork.infrastructure.model.file;

/**
 * 最近使用的文件; date is when it was last saved (epoch millis).
 */
public class FileData {

    public String mediaId;

    /**
     * Where the file lies locally.
     */
    public String filePath;

    public long date;
}
