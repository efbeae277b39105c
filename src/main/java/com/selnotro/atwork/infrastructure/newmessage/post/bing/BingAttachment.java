/*
 * Describes one attachment of a bing. Its server fields carry @Expose, while the path, the upload
 * keys, the status and the progress are local transfer state. It implements FileStatusInfo so
 * transfer code can read and update that status and progress. The factories fill in name, size,
 * path and type but leave mMediaId null. The type is stored as a string and parsed back in
 * getFileType, which falls back to guessing from the name.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

import java.io.File;

/**
 * 必应消息的附件: a file or an image in the media center, with its transfer state on this device.
 */
public class BingAttachment extends BingPart implements FileStatusInfo {

    @Expose
    @SerializedName("media_id")
    public String mMediaId;

    @Expose
    @SerializedName("name")
    public String mName;

    @Expose
    @SerializedName("size")
    public long mFileSize;

    /** The FileData.FileType name. */
    @Expose
    @SerializedName("type")
    public String mFileType;

    /** Where the file lies on this device. */
    @SerializedName("path")
    public String mPath;

    /** The key of its upload. */
    public String mMsgId;

    /** The key its upload is cancelled by. */
    public String mFileId;

    /**
     * A new or decoded attachment counts as not downloaded until transfer code changes it.
     */
    public FileStatus mFileStatus = FileStatus.NOT_DOWNLOAD;

    public int mProgress;

    /**
     * Takes name, size and path from the FileData and derives the type from its title. The media
     * id and both upload keys stay null.
     */
    public static BingAttachment fromFileData(FileData fileData) {
        BingAttachment attachment = new BingAttachment();
        attachment.mName = fileData.title;
        attachment.mFileSize = fileData.size;
        attachment.mPath = fileData.filePath;
        attachment.mFileType = FileData.getFileType(fileData.title).toString();
        return attachment;
    }

    /**
     * Builds an attachment from a local image path. File.length() gives 0 for a missing file, so
     * the size is then 0. The type is derived from the whole path, not just the name.
     */
    public static BingAttachment fromImage(String path) {
        BingAttachment attachment = new BingAttachment();
        File file = new File(path);
        attachment.mName = file.getName();
        attachment.mFileSize = file.length();
        attachment.mPath = path;
        attachment.mFileType = FileData.getFileType(path).toString();
        return attachment;
    }

    public boolean isImage() {
        return isImageType();
    }

    /**
     * GIFs count as images too, so isImage is true for both File_Image and File_Gif.
     */
    public boolean isImageType() {
        FileData.FileType type = getFileType();
        return FileData.FileType.File_Image == type || FileData.FileType.File_Gif == type;
    }

    public boolean isGifType() {
        return FileData.FileType.File_Gif == getFileType();
    }

    @Override
    public String getTitle() {
        return mName;
    }

    /**
     * Returns the name as well; an attachment has no other text.
     */
    @Override
    public String getContent() {
        return mName;
    }

    /**
     * Prefers the upload key over the media id. An attachment being uploaded returns mMsgId, one
     * known only from the server returns mMediaId, and null comes back when both are null.
     */
    @Override
    public String getKeyId() {
        return null != mMsgId ? mMsgId : mMediaId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String filePath) {
        mPath = filePath;
    }

    @Override
    public long getSize() {
        return mFileSize;
    }

    @Override
    public FileStatus getFileStatus() {
        return mFileStatus;
    }

    @Override
    public void setFileStatus(FileStatus fileStatus) {
        mFileStatus = fileStatus;
    }

    @Override
    public String getMediaId() {
        return mMediaId;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * mFileType must be an exact enum constant name: "File_Image" parses, but a null type or any
     * other spelling makes valueOf throw. Both cases fall through to a guess from mName.
     */
    @Override
    public FileData.FileType getFileType() {
        if (null != mFileType) {
            try {
                return FileData.FileType.valueOf(mFileType);
            } catch (IllegalArgumentException ignored) {
                // a name of another form: read from the file name
            }
        }
        return FileData.getFileType(mName);
    }

    /**
     * Always true for attachments, whatever their type or status.
     */
    @Override
    public boolean isNeedActionMore() {
        return true;
    }
}
