/*
 * Creates the org_apply_ table and converts join application notices to and from its rows. The org
 * code is the key and last_msg_time_ is copied out of the notice so rows can be ordered by time.
 * fromCursor rebuilds the notice from the JSON and then overwrites its org code from the key
 * column.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The org_apply_ table: the latest join application notice of each organization, kept as JSON in
 * data_.
 */
public class OrgApplyMapper implements SchemaTable {

    private static final String TAG = "OrgApplyMapper";

    /**
     * Keyed on org_code_ alone, so each organization keeps one notice, the latest one written.
     */
    private static final String CREATE_SQL = "create table if not exists org_apply_ ( org_code_ text ,last_msg_time_ integer ,data_ text , primary key  ( org_code_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        database.execSQL(CREATE_SQL);
    }

    public static ContentValues toContentValues(OrgApply orgApply) {
        ContentValues cv = new ContentValues();
        cv.put("org_code_", orgApply.mOrgCode);
        cv.put("last_msg_time_", orgApply.mLastTime);
        cv.put("data_", new Gson().toJson(orgApply));
        return cv;
    }

    /**
     * Never returns null: if data_ is missing or Gson gives null, an empty OrgApply is used. The
     * org code is then taken from org_code_ when that column is selected. A query selecting only
     * org_code_ yields an OrgApply holding just mOrgCode.
     */
    public static OrgApply fromCursor(Cursor cursor) {
        OrgApply orgApply = null;
        int index = cursor.getColumnIndex("data_");
        if (-1 != index) {
            orgApply = new Gson().fromJson(cursor.getString(index), OrgApply.class);
        }
        if (orgApply == null) {
            orgApply = new OrgApply();
        }
        index = cursor.getColumnIndex("org_code_");
        if (-1 != index) {
            orgApply.mOrgCode = cursor.getString(index);
        }
        return orgApply;
    }
}
