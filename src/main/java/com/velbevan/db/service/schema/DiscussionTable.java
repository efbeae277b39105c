/*
 * Creates the discussion_ table and converts group chats to and from its rows. The discussion id
 * is the key, and org_id_ is copied out of the object so discussions can be filtered by
 * organization without parsing JSON. fromCursor rebuilds the whole discussion from data_.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The discussion_ table: group chats, kept as JSON in data_.
 */
public class DiscussionTable implements SchemaTable {

    private static final String TAG = "DiscussionTable";

    public static final String TABLE = "discussion_";

    /**
     * Keyed on discussion_id_ alone, so each discussion has at most one row whatever its
     * organization.
     */
    private static final String CREATE_SQL = "create table if not exists discussion_ ( discussion_id_ text ,org_id_ text ,data_ text , primary key  ( discussion_id_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The columns are the same in every version: make sure the tables exist.
        database.execSQL(CREATE_SQL);
    }

    public static ContentValues toContentValues(Discussion item) {
        ContentValues cv = new ContentValues();
        cv.put("discussion_id_", item.mDiscussionId);
        cv.put("org_id_", item.mOrgId);
        cv.put("data_", new Gson().toJson(item));
        return cv;
    }

    /**
     * Returns null when data_ was not selected; the id and org columns are not read back.
     */
    public static Discussion fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        if (-1 == index) {
            return null;
        }
        return new Gson().fromJson(cursor.getString(index), Discussion.class);
    }
}
