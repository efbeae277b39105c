/*
 * Stores watermark entries keyed by the pair of source id and type, so one source can have one row
 * for each type. toContentValues writes the type as its int form, and fromCursor turns it back
 * with Watermark.Type.toType. The table is made directly in onCreate, or added when upgrading from
 * a version below 8.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.db.Database;

public class WatermarkTable implements SchemaTable {

    @Override
    public void onCreate(Database db) {
        String sql = "create table watermark_ ( source_id_ text ,type_ integer , primary key  ( source_id_,type_ )  ) ";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(Database databaseManager, int oldVersion, int newVersion) {
        // Databases at version 7 or earlier get the table here, with the same statement as
        // onCreate.
        if (oldVersion < 8) {
            String sql = "create table watermark_ ( source_id_ text ,type_ integer , primary key  ( source_id_,type_ )  ) ";

            databaseManager.execSQL(sql);
        }
    }

    public static ContentValues toContentValues(Watermark watermark) {
        ContentValues cv = new ContentValues();

        cv.put("source_id_", watermark.mSourceId);
        // Because type_ is part of the key, writing the same source with two different types gives
        // two separate rows.
        cv.put("type_", watermark.mType.toInt());

        return cv;
    }

    public static Watermark fromCursor(Cursor cursor) {
        Watermark wm = new Watermark();

        int index = cursor.getColumnIndex("source_id_");
        if (-1 != index) {
            wm.mSourceId = cursor.getString(index);
        }

        index = cursor.getColumnIndex("type_");
        if (-1 != index) {
            int type = cursor.getInt(index);
            // toType has to map back every value toInt writes, or a watermark read back would
            // carry a different type than the one stored.
            wm.mType = Watermark.Type.toType(type);
        }

        return wm;
    }
}
