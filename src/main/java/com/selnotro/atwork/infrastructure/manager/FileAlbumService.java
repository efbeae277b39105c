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
     * The id and file path of the image added last to the album, as ContentValues (keys
     * MediaStore.Images.Media._ID and DATA); empty values when the album has no image.
     */
    public static ContentValues getLatestImageValues(Context context) {
        ContentValues values = new ContentValues();
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (null != cursor && cursor.moveToFirst()) {
                values.put(MediaStore.Images.Media._ID, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                values.put(MediaStore.Images.Media.DATA, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return values;
    }
}
