/*
 * Stores watermark rows in watermark_ and finds them by source id and type. Inserting replaces on
 * conflict. Lookups and deletes match both source_id_ and type_, with the type bound as a string.
 * deleteWatermark takes that pair from a Watermark object, using mType.toInt for the type.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.WatermarkTable;
import com.selnotro.atwork.infrastructure.model.Watermark;

public class WatermarkDao extends DatabaseUtils {

    private static final WatermarkDao instance = new WatermarkDao();

    public static final WatermarkDao getInstance() {
        return instance;
    }

    public long insertWatermark(Watermark watermark) {
        String table = "watermark_";
        String nullColumnHack = "";
        ContentValues values = WatermarkTable.toContentValues(watermark);
        // Returns the new row id from insertWithOnConflict, or -1 when the insert fails.
        return getWritableUserDb().insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Nullable
    public Watermark getWatermark(String sourceId, int type) {
        String sql = "select * from watermark_ where source_id_ = ? and type_ = ?";
        // 防注入
        String[] param = new String[] { sourceId, String.valueOf(type) };
        Cursor cursor = getReadableUserDb().rawQuery(sql, param);
        // A null cursor and an empty result both give null; the empty branch closes the cursor
        // before returning.
        if (null == cursor) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            try {
                // When several rows match, only the first is converted.
                cursor.moveToFirst();
                return WatermarkTable.fromCursor(cursor);
            } finally {
                cursor.close();
            }
        }
    }

    public int deleteWatermarkBySourceAndType(String sourceId, int type) {
        String table = "watermark_";
        String whereClause = "source_id_ = ? and type_ = ?";
        String[] whereArgs = new String[] { sourceId, String.valueOf(type) };
        // Returns the number of rows deleted, 0 when nothing matched.
        return getWritableUserDb().delete(table, whereClause, whereArgs);
    }

    public int deleteWatermark(Watermark watermark) {
        // The type is converted with toInt, so it matches the int form used when looking
        // watermarks up.
        return deleteWatermarkBySourceAndType(watermark.mSourceId, watermark.mType.toInt());
    }
}
