/*
 * Reads counts and row lists of images, audio and video from the Android MediaStore through one
 * shared instance that uses the application's base context. count and query open a cursor through
 * the content resolver inside try-with-resources, so the cursor closes even when reading fails. A
 * null cursor or a RuntimeException gives 0 or an empty list instead of an error. query returns
 * each row as a (path, title, size) string triple, newest first, and the three item builders turn
 * each triple into a model object, parsing the size back to long. getLatestImageValues is static,
 * takes its own context and closes its cursor in a finally block.
 */
package com.selnotro.atwork.infrastructure.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads the system photo album.
 */
public class FileAlbumService {

    /**
     * Created eagerly when the class loads and never replaced, so every getInstance call returns
     * this same object.
     */
    private static final FileAlbumService sInstance = new FileAlbumService();

    public static FileAlbumService getInstance() {
        return sInstance;
    }

    /**
     * Reads the static BaseApplication.baseContext on every call, so each query uses whatever
     * value that field holds at that moment.
     */
    private static android.content.Context context() {
        return com.selnotro.atwork.infrastructure.BaseApplication.baseContext;
    }

    private static int count(android.net.Uri uri) {
        // A null projection asks for every column, but only the row count is read from the cursor.
        try (Cursor cursor = context().getContentResolver().query(uri, null, null, null, null)) {
            return null == cursor ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getImageCount() {
        return count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public int getAudioCount() {
        return count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    public int getVideoCount() {
        return count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** Rows of the store as (path, title, size), newest first. */
    private static java.util.List<String[]> query(android.net.Uri uri) {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE};
        // The projection order fixes the column indexes 0, 1 and 2 that the loop reads, and
        // sorting by DATE_ADDED descending puts the newest media first.
        try (Cursor cursor = context().getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " desc")) {
            while (null != cursor && cursor.moveToNext()) {
                // The size is turned into a String so all three values fit one String[] row. The
                // item builders parse it back to long.
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), String.valueOf(cursor.getLong(2))});
            }
        } catch (RuntimeException e) {
            // no media store: an empty list
        }
        return rows;
    }

    public java.util.List<com.selnotro.atwork.infrastructure.model.file.AudioItem> getAudioItems() {
        java.util.List<com.selnotro.atwork.infrastructure.model.file.AudioItem> items = new java.util.ArrayList<>();
        for (String[] row : query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            com.selnotro.atwork.infrastructure.model.file.AudioItem item = new com.selnotro.atwork.infrastructure.model.file.AudioItem();
            item.path = row[0];
            item.title = row[1];
            // row[2] always comes from String.valueOf(long) in query, so parseLong gets a decimal
            // number here.
            item.size = Long.parseLong(row[2]);
            items.add(item);
        }
        return items;
    }

    public java.util.List<com.selnotro.atwork.infrastructure.model.file.VideoItem> getVideoItems() {
        java.util.List<com.selnotro.atwork.infrastructure.model.file.VideoItem> items = new java.util.ArrayList<>();
        for (String[] row : query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            com.selnotro.atwork.infrastructure.model.file.VideoItem item = new com.selnotro.atwork.infrastructure.model.file.VideoItem();
            item.filePath = row[0];
            item.title = row[1];
            item.size = Long.parseLong(row[2]);
            items.add(item);
        }
        return items;
    }

    /** The album's images as file records. */
    public java.util.List<com.selnotro.atwork.infrastructure.model.file.FileData> getImageFiles() {
        java.util.List<com.selnotro.atwork.infrastructure.model.file.FileData> files = new java.util.ArrayList<>();
        for (String[] row : query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            com.selnotro.atwork.infrastructure.model.file.FileData file = new com.selnotro.atwork.infrastructure.model.file.FileData();
            file.filePath = row[0];
            // A missing title falls back to the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives
            // "a.jpg".
            file.title = null != row[1] ? row[1] : new java.io.File(row[0]).getName();
            file.size = Long.parseLong(row[2]);
            file.fileType = com.selnotro.atwork.infrastructure.model.file.FileData.FileType.File_Image;
            files.add(file);
        }
        return files;
    }

    /**
     * The id and file path of the image added last to the album, as ContentValues (keys
     * MediaStore.Images.Media._ID and DATA); empty values when the album has no image.
     */
    public static ContentValues getLatestImageValues(Context context) {
        ContentValues values = new ContentValues();
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Uses the caller's context rather than the base context. Unlike count and query,
            // nothing is caught here, so a failing query throws to the caller.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            // moveToFirst reads only one row, and the descending DATE_ADDED sort makes it the
            // newest image. With no rows the values stay empty.
            if (null != cursor && cursor.moveToFirst()) {
                values.put(MediaStore.Images.Media._ID, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                values.put(MediaStore.Images.Media.DATA, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        } finally {
            // The cursor is closed whether or not reading threw.
            if (null != cursor) {
                cursor.close();
            }
        }
        return values;
    }
}
