/*
 * Creates the config_setting_ table and converts settings to and from its rows. A setting is
 * identified by config id, source type and business case together. The last two are stored as text
 * so they can form part of the key. The whole ConfigSetting is kept as JSON in data_, which
 * fromCursor reads back.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The config_setting_ table: settings by config id, source type and business case, kept as JSON in
 * data_.
 */
public class SettingMapper implements SchemaTable {

    private static final String TAG = "SettingMapper";

    public static final String TABLE = "config_setting_";

    /**
     * The three-column key allows one config id to have separate settings for each source type and
     * business case.
     */
    private static final String CREATE_SQL = "create table if not exists config_setting_ ( config_id_ text ,source_type_ text ,business_case_ text ,data_ text , primary key  ( config_id_,source_type_,business_case_ )  ) ";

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

    public static ContentValues toContentValues(ConfigSetting item) {
        ContentValues cv = new ContentValues();
        cv.put("config_id_", item.mConfigId);
        // String.valueOf turns the value into text; a number 2 would be stored as "2". Lookups
        // must use the same text form or they match no row.
        cv.put("source_type_", String.valueOf(item.mSourceType));
        cv.put("business_case_", String.valueOf(item.mBusinessCase));
        cv.put("data_", new Gson().toJson(item));
        return cv;
    }

    /**
     * Returns null when data_ was not selected.
     */
    public static ConfigSetting fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        if (-1 == index) {
            return null;
        }
        return new Gson().fromJson(cursor.getString(index), ConfigSetting.class);
    }
}
