/*
 * Reads and writes single configuration settings through the user database from DatabaseUtils. The
 * row matching config id, source type and business case is looked up by loadSetting. saveSetting
 * uses replace-on-conflict, so a saved setting that clashes with a stored row's unique key takes
 * that row's place.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.SettingMapper;
import com.selnotro.atwork.infrastructure.model.setting.BusinessCase;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;

/**
 * The config_setting_ table: settings by config id, source type and business case. All access is
 * through static methods.
 */
public class SettingDao extends DatabaseUtils {

    /**
     * The stored setting, or null.
     */
    public static ConfigSetting loadSetting(String configId, SourceType sourceType, BusinessCase businessCase) {
        Cursor cursor = null;
        try {
            // sourceType and businessCase are bound as their String.valueOf text, so a null one is
            // sent as the text "null".
            cursor = getReadableUserDb().rawQuery("select * from " + SettingMapper.TABLE
                            + " where config_id_ = ? and source_type_ = ? and business_case_ = ?",
                    new String[]{configId, String.valueOf(sourceType), String.valueOf(businessCase)});
            // Only the first matching row is read; any further matches are ignored.
            return cursor.moveToNext() ? SettingMapper.fromCursor(cursor) : null;
        } finally {
            // The null check covers rawQuery throwing before cursor is set; the finally block
            // still closes the cursor if the mapper throws.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public static boolean saveSetting(ConfigSetting configSetting) {
        long row = getWritableUserDb().insertWithOnConflict(SettingMapper.TABLE, null,
                SettingMapper.toContentValues(configSetting), SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, which becomes false.
        return -1 != row;
    }
}
