/*
 * Defines the app and shortcut tables and maps App objects to and from app_ rows. Gson writes the
 * whole App into data_, and app_id_, org_id_ and app_type_ copy fields out beside it. Reading
 * takes two passes: the JSON is first parsed as a plain App to learn mAppKind, then parsed again
 * as the class App.classOf gives for that kind.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The app_ table: the apps of each organization, kept as JSON in data_, and the app_shortcut_
 * table: the shortcut list items.
 */
public class AppTable implements SchemaTable {

    private static final String TAG = "AppTable";

    public static final String TABLE = "app_";

    private static final String CREATE_SQL = "create table if not exists app_ ( app_id_ text ,org_id_ text ,app_type_ text ,data_ text , primary key  ( app_id_ )  ) ";

    public static final String SHORTCUT_TABLE = "app_shortcut_";

    private static final String CREATE_SHORTCUT_SQL = "create table if not exists app_shortcut_ ( id_ text ,sort_ integer ,data_ text , primary key  ( id_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
        // The shortcut table is created here as well, so a new database gets both tables.
        database.execSQL(CREATE_SHORTCUT_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The columns are the same in every version: make sure the tables exist.
        database.execSQL(CREATE_SQL);
        // With "if not exists", this does nothing to existing tables and creates any that are
        // missing.
        database.execSQL(CREATE_SHORTCUT_SQL);
    }

    public static ContentValues toContentValues(App item) {
        ContentValues cv = new ContentValues();
        cv.put("app_id_", item.mAppId);
        cv.put("org_id_", item.mOrgId);
        // mAppType is stored as its String.valueOf text.
        cv.put("app_type_", String.valueOf(item.mAppType));
        cv.put("data_", new Gson().toJson(item));
        return cv;
    }

    public static App fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        // A cursor without a data_ column yields null instead of throwing.
        if (-1 == index) {
            return null;
        }
        App app = new Gson().fromJson(cursor.getString(index), App.class);
        // Gson returns null for null or empty JSON, which gives null here. The second parse builds
        // the concrete class, so its own fields are read too.
        return null == app ? null : new Gson().fromJson(cursor.getString(index), App.classOf(app.mAppKind));
    }
}
