package com.selnotro.atwork.infrastructure.model.file;

/**
 * 最近使用的文件; date is when it was last saved (epoch millis).
 */
public class FileData implements java.io.Serializable {

    public String title;

    public long size;

    public boolean isSelect;

    public FileType fileType = FileType.File_Unknown;

    public String getMediaId() {
        return mediaId;
    }

    /** The type of a file name or extension (the part after the last dot counts). */
    public static FileType getFileType(String name) {
        return getFileTypeByExtension(null == name ? "" : name.substring(name.lastIndexOf('.') + 1));
    }

    public static FileType getFileTypeByExtension(String extension) {
        String ext = null == extension ? "" : extension.toLowerCase().replace(".", "");
        for (FileType type : FileType.values()) {
            if (!ext.isEmpty() && java.util.Arrays.asList(type.extensions.split(" ")).contains(ext)) {
                return type;
            }
        }
        return FileType.File_Unknown;
    }

    /** getString() is the type name the server uses; getMimeType() the MIME type to open it with. */
    public enum FileType {
        File_Image("image", "image/*", "jpg jpeg png bmp webp"),
        File_Gif("image", "image/gif", "gif"),
        File_Audio("audio", "audio/*", "mp3 amr wav aac m4a"),
        File_Video("video", "video/*", "mp4 3gp avi mov mkv"),
        File_Word("word", "application/msword", "doc docx"),
        File_Excel("excel", "application/vnd.ms-excel", "xls xlsx"),
        File_Ppt("ppt", "application/vnd.ms-powerpoint", "ppt pptx"),
        File_Pdf("pdf", "application/pdf", "pdf"),
        File_Txt("txt", "text/plain", "txt log"),
        File_Archive("archive", "application/zip", "zip rar 7z tar gz"),
        File_Apk("apk", "application/vnd.android.package-archive", "apk"),
        File_Unknown("file", "*/*", "");

        private final String string;
        private final String mime;
        final String extensions;

        FileType(String string, String mime, String extensions) {
            this.string = string;
            this.mime = mime;
            this.extensions = extensions;
        }

        public String getString() {
            return string;
        }

        public String getMimeType() {
            return mime;
        }
    }

    public String mediaId;

    /**
     * Where the file lies locally.
     */
    public String filePath;

    public long date;

    /** The file's id in the device's media store, for a picked picture or video. */
    public String identifier;

    public String thumbnailPath;

    /** The chat ends of a file sent or received in a chat. */
    public String from;

    public String to;

    /** 1 for a file downloaded to this device. */
    public int isDownload;
}
