package com.selnotro.atwork.infrastructure.model;

import org.json.JSONObject;

/**
 * 网盘中的一个文件或目录
 */
public class Dropbox {

    public String mFileId;

    public String mParentId;

    public String mName;

    public String mSourceId;

    public String mSourceType;

    public long mSize;

    /**
     * Reads the fields the server sends for a file; absent ones stay empty.
     */
    public static Dropbox parseFromJson(JSONObject json) {
        Dropbox dropbox = new Dropbox();
        dropbox.mFileId = json.optString("id");
        dropbox.mParentId = json.optString("parent");
        dropbox.mName = json.optString("name");
        dropbox.mSourceId = json.optString("source_id");
        dropbox.mSourceType = json.optString("source_type");
        dropbox.mSize = json.optLong("size");
        return dropbox;
    }

    /**
     * 网盘的归属; toString gives the text used in the API path.
     */
    public enum SourceType {
        User,
        Discussion,
        Organization
    }
}
