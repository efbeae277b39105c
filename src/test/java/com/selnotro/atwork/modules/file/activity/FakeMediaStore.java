package com.selnotro.atwork.modules.file.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store for tests: the rows put into it, by kind (images, audio, video). */
public class FakeMediaStore extends ContentProvider {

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
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED});
        for (Object[] row : rows) {
            if (uri.getPathSegments().contains((String) row[0])) {
                cursor.addRow(new Object[]{row[1], row[2], row[3], row[4]});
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
