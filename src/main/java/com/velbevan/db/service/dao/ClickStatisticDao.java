/*
 * Stores and reads click counts in the click statistics table through one shared instance.
 * saveStatistic replaces a conflicting row, so saving a statistic that is already stored
 * overwrites it. loadStatistics reads every row of one type and sorts the list in memory before
 * returning it.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.ClickStatisticsTable;
import com.selnotro.atwork.infrastructure.model.clickStatistics.ClickStatistic;
import com.selnotro.atwork.infrastructure.model.clickStatistics.Type;

import java.util.ArrayList;

/**
 * The click_statistics_ table: how often each element was clicked.
 */
public class ClickStatisticDao extends DatabaseUtils {

    private static final ClickStatisticDao instance = new ClickStatisticDao();

    public static ClickStatisticDao getInstance() {
        return instance;
    }

    private ClickStatisticDao() {
    }

    public boolean saveStatistic(ClickStatistic statistic) {
        long row = getWritableUserDb().insertWithOnConflict("click_statistics_", null,
                ClickStatisticsTable.toContentValues(statistic), SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 when the write fails, otherwise the row id.
        return -1 != row;
    }

    /**
     * The statistics of one type, most clicked first.
     */
    public ArrayList<ClickStatistic> loadStatistics(Type type) {
        ArrayList<ClickStatistic> statistics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select * from click_statistics_ where type_ = ?",
                    new String[]{String.valueOf(type.intValue())});
            while (cursor.moveToNext()) {
                statistics.add(ClickStatisticsTable.fromCursor(cursor));
            }
        } finally {
            // The cursor is closed even when mapping a row throws, and the sort below is then
            // skipped.
            if (null != cursor) {
                cursor.close();
            }
        }
        // Counts are text in the table, so they are ordered here (ClickStatistic sorts by count).
        java.util.Collections.sort(statistics);
        return statistics;
    }
}
