/*
 * Lists one local directory for a file picker. The constructor fills an empty list with the
 * directory's visible entries, and each FileListItem reads its name, size, date and type from
 * disk.
 */
package com.selnotro.atwork.infrastructure.model.file;

import java.io.File;
import java.util.List;

/**
 * The files of one local directory, as a file picker lists them.
 */
public class FileDataList {

    public List<FileListItem> files;

    public FileListItem parent;

    public String path;

    public FileDataList(List<FileListItem> files, FileListItem parent, String path) {
        this.files = files;
        this.parent = parent;
        this.path = path;
        // listFiles gives null for a path that is not a directory or cannot be read; then nothing
        // is added.
        File[] children = null == path ? null : new File(path).listFiles();
        // Only an empty, non-null list is filled, and it is the caller's own list that grows.
        if (null != files && files.isEmpty() && null != children) {
            // Directories come first, then names compared ignoring case: b.txt, Docs, a.txt
            // becomes Docs, a.txt, b.txt.
            java.util.Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (!child.isHidden()) {
                    files.add(new FileListItem(child.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * A file or directory at path.
     */
    public static class FileListItem extends FileData {

        public String path;

        public boolean selected;

        public FileListItem(String path) {
            this.path = path;
            this.filePath = path;
            File file = new File(path);
            this.title = file.getName();
            // Directories get size 0; the type comes from the name's extension.
            this.size = file.isFile() ? file.length() : 0;
            this.date = file.lastModified();
            this.fileType = FileData.getFileType(title);
        }

        public boolean isDirectory() {
            return null != path && new File(path).isDirectory();
        }

        /** item as a file record; null when there is no such file. */
        public FileData toFileData(FileListItem item) {
            // Reads item, not this object, and returns null unless item.path is an existing
            // regular file.
            if (null == item.path || !new File(item.path).isFile()) {
                return null;
            }
            FileData fileData = new FileData();
            fileData.filePath = item.path;
            fileData.date = new File(item.path).lastModified();
            fileData.title = item.title;
            fileData.size = item.size;
            fileData.fileType = item.fileType;
            return fileData;
        }
    }
}
