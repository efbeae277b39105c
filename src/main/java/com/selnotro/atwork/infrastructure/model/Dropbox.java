/*
 * Models one entry of the network disk, built from server JSON by parseFromJson or from a chat
 * message by fromMessage. Both builders take the text after the last dot of the name as the
 * extension and map it to a filter type with DropboxFileType.ofExtension. Parcelling writes the
 * whole object as one Gson JSON string, and CREATOR reads it back the same way. Entries sort by
 * file name, ignoring case. New entries start as not downloaded and already uploaded.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 网盘中的一个文件或目录
 */
public class Dropbox implements Parcelable, Comparable<Dropbox> {

    public String mFileId;

    public String mParentId;

    public String mFileName;

    public String mSourceId;

    public SourceType mSourceType;

    public String mDomainId;

    public long mFileSize;

    /** Extension without the dot, as the server sends it. */
    public String mExtension;

    /**
     * Stays Other unless a builder finds an extension in the name.
     */
    public DropboxFileType mFileType = DropboxFileType.Other;

    /** Whether this is a folder. */
    public boolean mIsDir;

    public String mMediaId;

    public String mCreator;

    public long mLastModifyTime;

    /** When the file was added; the timeline groups by it. */
    public long mTimestamp;

    /** A date header row of the timeline, not a file. */
    public boolean mIsTimeline;

    public String mLocalPath;

    public DownloadStatus downloadStatus = DownloadStatus.Not_Download;

    public long downloadedSize;

    public UploadStatus uploadStatus = UploadStatus.Uploaded;

    /**
     * Reads the fields the server sends for a file; absent ones stay empty.
     */
    public static Dropbox parseFromJson(JSONObject json) {
        Dropbox dropbox = new Dropbox();
        dropbox.mFileId = json.optString("id");
        dropbox.mParentId = json.optString("parent");
        dropbox.mFileName = json.optString("name");
        dropbox.mSourceId = json.optString("source_id");
        dropbox.mSourceType = SourceType.parse(json.optString("source_type"));
        // The null fallback makes a missing key null here, while id, parent and name become empty
        // strings when absent.
        dropbox.mDomainId = json.optString("domain_id", null);
        dropbox.mFileSize = json.optLong("size");
        // Only a type of "folder", in any case, marks a directory. Any other or missing type is a
        // file.
        dropbox.mIsDir = "folder".equalsIgnoreCase(json.optString("type"));
        dropbox.mMediaId = json.optString("media_id", null);
        dropbox.mCreator = json.optString("creator", null);
        dropbox.mLastModifyTime = json.optLong("refresh_time");
        // Falls back to refresh_time when create_time is absent.
        dropbox.mTimestamp = json.optLong("create_time", dropbox.mLastModifyTime);
        // dot must be above 0, so ".profile" gets no extension. "report.PDF" gives "PDF", which
        // maps to File. Folders skip this step.
        int dot = dropbox.mFileName.lastIndexOf('.');
        if (!dropbox.mIsDir && 0 < dot) {
            dropbox.mExtension = dropbox.mFileName.substring(dot + 1);
            dropbox.mFileType = DropboxFileType.ofExtension(dropbox.mExtension);
        }
        return dropbox;
    }

    /**
     * A disk entry for the media of a file or picture message, to save it to a disk.
     */
    public static Dropbox fromMessage(android.content.Context context, com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage message) {
        Dropbox dropbox = new Dropbox();
        if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage) {
            com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage file = (com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage) message;
            dropbox.mMediaId = file.mediaId;
            dropbox.mFileName = file.name;
            dropbox.mFileSize = file.size;
            dropbox.mLocalPath = file.filePath;
        } else if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage) {
            dropbox.mMediaId = ((com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage) message).mediaId;
            // The name is built from the delivery id with ".jpg", so its extension is "jpg" and
            // its type becomes Image.
            dropbox.mFileName = message.deliveryId + ".jpg";
        }
        // A message of any other type leaves the name null. The -1 then skips the extension step,
        // and the type stays Other.
        int dot = null == dropbox.mFileName ? -1 : dropbox.mFileName.lastIndexOf('.');
        if (0 < dot) {
            dropbox.mExtension = dropbox.mFileName.substring(dot + 1);
            dropbox.mFileType = DropboxFileType.ofExtension(dropbox.mExtension);
        }
        return dropbox;
    }

    /**
     * 网盘的归属; toString gives the text used in the API path.
     */
    public enum SourceType {
        User,
        Discussion,
        Organization;

        /**
         * Matches the enum name ignoring case, e.g. "discussion" gives Discussion. Unknown or
         * empty text gives User.
         */
        public static SourceType parse(String text) {
            for (SourceType type : values()) {
                if (type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return User;
        }
    }

    /** The filter types, numbered from 1 in the order of the filter popup. */
    public enum DropboxFileType {
        File, Archive, Image, Video, Audio, Application, Other;

        public static DropboxFileType valueOf(int value) {
            // Overloads the String valueOf with a 1-based index: 1 gives File and 7 gives Other,
            // while 0, negatives and 8 or more also give Other.
            return 1 <= value && value <= values().length ? values()[value - 1] : Other;
        }

        public static DropboxFileType ofExtension(String extension) {
            // Lowercases first, and matches() needs the whole extension to fit, so "JPEG" gives
            // Image but "docm" gives Other. Each list is checked in this order.
            String ext = null == extension ? "" : extension.toLowerCase();
            if (ext.matches("docx?|xlsx?|pptx?|pdf|txt")) return File;
            if (ext.matches("zip|rar|7z|tar|gz")) return Archive;
            if (ext.matches("jpe?g|png|gif|bmp|webp")) return Image;
            if (ext.matches("mp4|3gp|avi|mov|mkv")) return Video;
            if (ext.matches("mp3|amr|wav|aac|m4a")) return Audio;
            if (ext.matches("apk")) return Application;
            return Other;
        }
    }

    public enum DownloadStatus {
        Not_Download, Downloading, Pause, Fail, Downloaded
    }

    public enum UploadStatus {
        Not_Upload, Uploading, Fail, Uploaded
    }

    /** By name, ignoring case. */
    @Override
    public int compareTo(Dropbox other) {
        // String.valueOf turns a null name into the text "null", which then sorts like any other
        // name.
        return String.valueOf(mFileName).compareToIgnoreCase(String.valueOf(other.mFileName));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes into one JSON string, so createFromParcel restores every field
        // Gson serialises, including the status fields.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Dropbox> CREATOR = new Creator<Dropbox>() {
        @Override
        public Dropbox createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Dropbox.class);
        }

        @Override
        public Dropbox[] newArray(int size) {
            return new Dropbox[size];
        }
    };
}
