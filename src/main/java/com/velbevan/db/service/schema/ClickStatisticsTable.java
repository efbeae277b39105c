/*
 * Maps click statistics to a table keyed by id, with count and type columns. toContentValues turns
 * one statistic into a row, and fromCursor builds a new statistic, setting only the fields whose
 * columns the cursor has. The table is made directly in onCreate, or added when upgrading from a
 * version below 15.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.clickStatistics.ClickStatistic;
import com.selnotro.atwork.infrastructure.model.clickStatistics.Type;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

import java.math.BigInteger;

public class ClickStatisticsTable implements SchemaTable {

    private static final String TAG = "d";

    @Override
    public void onCreate(Database db) {
        String sql = "create table click_statistics_ ( id_ text ,count_ text ,type_ integer , primary key  ( id_ )  ) ";

        Logger.debug(TAG, "sql = " + sql);

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(Database databaseManager, int oldVersion, int newVersion) {
        // Only schemas older than version 15 get the table here, made with the same statement as
        // onCreate.
        if (oldVersion < 15) {

            String sql = "create table click_statistics_ ( id_ text ,count_ text ,type_ integer , primary key  ( id_ )  ) ";

            databaseManager.execSQL(sql);
        }

    }


    public static ContentValues toContentValues(ClickStatistic clickStatistic) {
        ContentValues cv = new ContentValues();

        cv.put("id_", clickStatistic.getId());
        // The count is kept as decimal text, not as an integer column, so a BigInteger of any size
        // keeps its value; a count of 12 is stored as "12".
        cv.put("count_", "" + clickStatistic.getCount());
        cv.put("type_", clickStatistic.getType().intValue());

        return cv;
    }

    public static ClickStatistic fromCursor(Cursor cursor) {
        ClickStatistic clickStatistic = new ClickStatistic();

        int index = cursor.getColumnIndex("id_");
        if (-1 != index) {
            clickStatistic.setId(cursor.getString(index));
        }

        index = cursor.getColumnIndex("count_");
        if (-1 != index) {
            // Parses the stored decimal text back into a BigInteger, the reverse of the write in
            // toContentValues.
            clickStatistic.setCount(new BigInteger(cursor.getString(index)));
        }

        index = cursor.getColumnIndex("type_");
        if (-1 != index) {
            // type_ holds Type.intValue(), and Type.Companion.parse maps it back, so the two must
            // stay in step.
            clickStatistic.setType(Type.Companion.parse(cursor.getInt(index)));
        }

        return clickStatistic;
    }
}
