/*
 * Answers queries from rows kept in a static list shared by every instance, so tests call clear
 * before adding rows and register the provider under the media store authority. A query returns
 * the rows whose kind is one of the uri's path segments, with values laid out in the order of the
 * requested columns.
 */
package com.selnotro.atwork.modules.file.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's media store for tests: the rows put into it, by kind (images, audio, video). */
public class FakeMediaStore extends ContentProvider {

    /**
     * Each row holds kind, path, title, size and date added in epoch seconds, matching the order
     * of the column names in query.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /** A file of the kind (the path segment of its MediaStore uri, e.g. "audio"). */
    public static void add(String kind, String path, String title, long size) {
        rows.add(new Object[]{kind, path, title, size, System.currentTimeMillis() / 1000});
    }

    public static void clear() {
        rows.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // the columns asked for, in their order; a row's id is its place
        List<String> names = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED);
        // A null projection yields every column except _ID.
        String[] columns = null == projection ? names.subList(1, 5).toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int r = 0; r < rows.size(); r++) {
            if (uri.getPathSegments().contains((String) rows.get(r)[0])) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // _ID is the row's index in the whole list, not among the matches: with image,
                    // audio and video rows added in that order, the audio row gets id 1. Other
                    // columns take the value at their index in names; for example, DATA at index 1
                    // gives the path.
                    values[i] = 0 == names.indexOf(columns[i]) ? r : rows.get(r)[names.indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
