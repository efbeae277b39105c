/*
 * Gson mapping for a cloud-disk file record, covering move and copy parameters (ids, target parent
 * and target source) and file attributes. Each @SerializedName ties a field to its JSON key.
 */
package com.selnotro.atwork.api.sdk.dropbox.model;

import com.google.gson.annotations.SerializedName;

public class DropboxFileInfo {
    /**
     * Starts as an empty user object, so user is non-null until a parse replaces it.
     */
    @SerializedName("user")
    public DropboxFileUser user = new DropboxFileUser();

    // 待移动或复制的文件 ID 数组
    @SerializedName("ids")
    public String[] fileIds;

    // 目标文件夹 ID
    @SerializedName("target_parent")
    public String targetParentId;

    // 目标实体的附属资源类型
    @SerializedName("target_source_type")
    public String targetSourceType;

    @SerializedName("target_source_id")
    public String targetSourceId;

    @SerializedName("file_id")
    public String mFileId;

    @SerializedName("parent")
    public String parentId;

    @SerializedName("name")
    public String mName;

    @SerializedName("size")
    public long fileSize;

    @SerializedName("digest")
    public String mDigest;

    @SerializedName("thumbnail")
    public String thumbnail;

    public static class DropboxFileUser {
        @SerializedName("name")
        public String userName;
    }
}
