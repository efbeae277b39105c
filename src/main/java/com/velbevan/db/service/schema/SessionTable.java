/*
 * Creates two tables: session_ for chat list entries and unread_message_ for unread message ids.
 * Sessions are converted by toContentValues and fromCursor, with the identifier as key, the entry
 * type copied out for filtering, and the full object as JSON. Unread rows carry only ids, and
 * nothing in this class converts them.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The session_ table: the chat list entries, kept as JSON in data_, and the unread_message_ table:
 * the unread message ids of each session.
 */
public class SessionTable implements SchemaTable {

    private static final String TAG = "SessionTable";

    public static final String TABLE = "session_";

    private static final String CREATE_SQL = "create table if not exists session_ ( identifier_ text ,entry_type_ text ,data_ text , primary key  ( identifier_ )  ) ";

    public static final String UNREAD_TABLE = "unread_message_";

    /**
     * Keyed on msg_id_ alone, so a message counts once as unread however many times it is
     * recorded. session_id_ and org_code_ allow counts per session or organization.
     */
    private static final String CREATE_UNREAD_SQL = "create table if not exists unread_message_ ( msg_id_ text ,session_id_ text ,org_code_ text , primary key  ( msg_id_ )  ) ";

    @Override
    public void onCreate(Database database) {
        // Only the session_ statement is logged; the unread_message_ table is created without a
        // log line.
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
        database.execSQL(CREATE_UNREAD_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The columns are the same in every version: make sure the tables exist.
        database.execSQL(CREATE_SQL);
        database.execSQL(CREATE_UNREAD_SQL);
    }

    public static ContentValues toContentValues(Session item) {
        ContentValues cv = new ContentValues();
        cv.put("identifier_", item.identifier);
        // String.valueOf stores the entry type as text, so queries on entry_type_ must compare
        // against that same text.
        cv.put("entry_type_", String.valueOf(item.entryType));
        cv.put("data_", new Gson().toJson(item));
        return cv;
    }

    /**
     * Returns null when data_ is not in the cursor.
     */
    public static Session fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        if (-1 == index) {
            return null;
        }
        return new Gson().fromJson(cursor.getString(index), Session.class);
    }
}
