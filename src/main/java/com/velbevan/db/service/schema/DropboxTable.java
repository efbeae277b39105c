/*
 * Creates the dropbox_ table and converts cloud disk entries to and from its rows. The file id
 * fills the key and the source id is copied out so entries can be looked up by source. The full
 * object goes into data_ as JSON, and fromCursor rebuilds it from that column alone.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The dropbox_ table: the cloud disk's files and folders, kept as JSON in data_.
 */
public class DropboxTable implements SchemaTable {

    private static final String TAG = "DropboxTable";

    public static final String TABLE = "dropbox_";

    /**
     * id_ holds mFileId, so each file or folder has one row; many rows may share a source_id_.
     */
    private static final String CREATE_SQL = "create table if not exists dropbox_ ( id_ text ,source_id_ text ,data_ text , primary key  ( id_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The table has the same columns in every version: make sure it exists.
        database.execSQL(CREATE_SQL);
    }

    public static ContentValues toContentValues(Dropbox dropbox) {
        ContentValues cv = new ContentValues();
        cv.put("id_", dropbox.mFileId);
        cv.put("source_id_", dropbox.mSourceId);
        cv.put("data_", new Gson().toJson(dropbox));
        return cv;
    }

    /**
     * A cursor without data_ gives null rather than a partly filled entry.
     */
    public static Dropbox fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        if (-1 == index) {
            return null;
        }
        return new Gson().fromJson(cursor.getString(index), Dropbox.class);
    }
}
