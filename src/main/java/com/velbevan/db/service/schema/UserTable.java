/*
 * Creates two tables: user_ for users and contact_ for the login user's contacts. Users are
 * converted by toContentValues and fromCursor, with the user id as key and username and name
 * copied out of the object for searching. contact_ holds only user ids and types, which are joined
 * against user_ to get full records.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The user_ table: users, kept as JSON in data_, and the contact_ table: the login user's contacts
 * by type (1: friend).
 */
public class UserTable implements SchemaTable {

    private static final String TAG = "UserTable";

    public static final String TABLE = "user_";

    /**
     * username_ and name_ are copies taken at write time, so a changed name must be written again
     * to stay searchable.
     */
    private static final String CREATE_SQL = "create table if not exists user_ ( user_id_ text ,username_ text ,name_ text ,data_ text , primary key  ( user_id_ )  ) ";

    public static final String CONTACT_TABLE = "contact_";

    /**
     * The key covers user_id_ and type_, so one user may be listed under several contact types.
     */
    private static final String CREATE_CONTACT_SQL = "create table if not exists contact_ ( user_id_ text ,type_ text , primary key  ( user_id_,type_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
        database.execSQL(CREATE_CONTACT_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The columns are the same in every version: make sure the tables exist.
        database.execSQL(CREATE_SQL);
        database.execSQL(CREATE_CONTACT_SQL);
    }

    public static ContentValues toContentValues(User item) {
        ContentValues cv = new ContentValues();
        cv.put("user_id_", item.mUserId);
        cv.put("username_", item.mUsername);
        cv.put("name_", item.mName);
        cv.put("data_", new Gson().toJson(item));
        return cv;
    }

    /**
     * Returns null without a data_ column; the copied columns are not read back.
     */
    public static User fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        if (-1 == index) {
            return null;
        }
        return new Gson().fromJson(cursor.getString(index), User.class);
    }
}
