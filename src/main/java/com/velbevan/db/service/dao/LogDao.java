/*
 * Static helpers over the log_ table of behaviour logs. They insert logs, mark them uploaded,
 * update end times, delete old rows by retention or local cutoff, fetch upload batches or logs by
 * type, and total visit time. Each batch method wraps its single-row counterpart in one
 * transaction on the writable database, so an exception on any row rolls the whole batch back and
 * returns false. getUnuploadedLogs pairs with markLogsUploaded, and deleteUploadedLogs later
 * removes uploaded rows older than the retention start.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.LogTable;
import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Status;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.List;

public class LogDao extends DatabaseUtils {
    /**
     * True if a client click has been logged today.
     */
    public static boolean hasClickToday() {
        // day_ is compared as a yyyy-MM-dd string, so stored values only match when written in
        // that same format.
        String today = DateUtils.format(DateUtils.getCurrentDate(), "yyyy-MM-dd");

        Cursor cursor = null;
        int count = 0;

        try {
            cursor = getReadableUserDb().rawQuery(
                    "select count(*) as count from log_ where type_ = ? and day_ = ?",
                    new String[] { Type.CLIENT_CLICK.toString(), today }
            );

            count = cursor.moveToNext()
                    ? cursor.getInt(cursor.getColumnIndex("count"))
                    : 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Any positive count, for example 3 clicks, gives true.
        return count > 0;
    }

    /**
     * Return up to 100 un-uploaded, non-local logs that began at or before the cutoff
     */
    public static List<BehaviorLog> getUnuploadedLogs(Context context, long timestampCutoff) {

        // The cutoff is concatenated as a number. Rows come newest first and at most 100 per call,
        // so a larger backlog needs further calls; rows already marked uploaded drop out of later
        // results.
        String sql = "select * from log_ where begin_ <= " + timestampCutoff
                + " and uploaded_ = 0 and status != '" + Status.LOCAL.toString() + "'"
                + " order by begin_ desc limit 100 offset 0 ";

        List<BehaviorLog> logs = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery(sql, new String[] { });

            while (cursor.moveToNext()) {
                BehaviorLog session = LogTable.fromCursor(cursor);

                // Rows that LogTable.fromCursor turns into null are skipped rather than added.
                if (session != null) {
                    logs.add(session);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return logs;
    }

    /**
     * Returns a list of logs of the specified type.
     */
    public static List<BehaviorLog> getLogsByType(String type, long start, long end) {
        // The type goes through toQuotedList before joining the SQL. A start or end of 0 or less
        // leaves that bound out: start 0 and end 500 give only begin_ <= 500.
        String sql = "select * from log_ where type_= " + toQuotedList(type);

        if (0 < start) {
            sql += (" and begin_ >= " + start);
        }

        if (0 < end) {
            sql += (" and begin_ <= " + end);
        }
        sql += " order by begin_ desc";

        List<BehaviorLog> logs = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery(sql, new String[] { });

            while (cursor.moveToNext()) {
                BehaviorLog session = LogTable.fromCursor(cursor);

                if (session != null) {
                    logs.add(session);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return logs;
    }

    /**
     * Set the uploaded_ flag in a batch
     */
    public static boolean markLogsUploaded(List<BehaviorLog> logs) {
        Database database = getWritableUserDb();

        try {

            // Every markLogUploaded call runs inside this transaction; since it always returns
            // true, only an exception marks the batch as failed.
            database.beginTransaction();

            for (BehaviorLog log: logs) {
                markLogUploaded(log);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Set the uploaded_ flag
     */
    public static boolean markLogUploaded(BehaviorLog entry) {
        Database userDb = getWritableUserDb();

        String sql = "update log_ set uploaded_ = ? where id_ = ?";
        // Sets uploaded_ to 1, the same value deleteUploadedLogs matches when clearing old rows.
        userDb.execSQL(sql, new String[] { "1", entry.mId });

        return true;
    }

    /**
     * Update the end time of many logs
     */
    public static boolean updateLogsEndTime(List<BehaviorLog> logs) {
        Database database = getWritableUserDb();

        try {

            database.beginTransaction();

            for (BehaviorLog log: logs) {
                updateLogEndTime(log);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Update the end time of an entry
     */
    public static boolean updateLogEndTime(BehaviorLog entry) {
        // endTime is written as is; getVisitDuration skips rows whose end_ is -1.
        return updateLogEndTimeById(entry.mId, entry.endTime);
    }

    /**
     * Update the end time of an entry given the id
     */
    public static boolean updateLogEndTimeById(String id, long endTime) {
        Database userDb = getWritableUserDb();

        String sql = "update log_ set end_ = ? where id_ = ?";
        // endTime is bound in string form, and true is returned whether or not a row with this id
        // exists.
        userDb.execSQL(sql, new String[] { "" + endTime, id });

        return true;
    }

    /**
     * Insert a batch of logs
     */
    public static boolean insertLogs(List<BehaviorLog> logs) {
        Database database = getWritableUserDb();
        // The outcome is kept in b so that endTransaction in finally still runs before the result
        // is returned.
        boolean b = true;

        try {
            database.beginTransaction();

            for (BehaviorLog log : logs) {
                // insertLog's return value is ignored; only an exception makes the batch fail and
                // roll back.
                insertLog(log);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            database.endTransaction();
        }

        return b;
    }

    /**
     * Insert an event
     */
    public static boolean insertLog(BehaviorLog event) {
        String table = "log_";
        String nullColumnHack = null;
        ContentValues values = LogTable.toContentValues(event);
        // Replace-on-conflict means reinserting a log that clashes with an existing row overwrites
        // that row.
        int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        long row = -1;

        row = getWritableUserDb().insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);

        return row != -1;
    }

    /**
     * Deletes all uploaded logs that are before the retention start date.
     */
    public static boolean deleteUploadedLogs() {
        String whereClause = "begin_ < ? and uploaded_ = ?";
        // Only rows that are both uploaded and begun before DateUtils.getRetentionStart are
        // removed; true means at least one row was deleted.
        String[] whereArgs = new String[]{"" + DateUtils.getRetentionStart(), "1"};

        long count = getWritableUserDb().delete("log_", whereClause, whereArgs);

        return 0L < count;
    }

    /**
     * Deletes local only logs that are before the local log cutoff.
     */
    public static boolean deleteLocalLogs() {
        String whereClause = "begin_ < ? and status = ?";
        // Removes LOCAL-status rows begun before DateUtils.getLocalLogCutoff, whatever their
        // uploaded flag.
        String[] whereArgs = new String[]{"" + DateUtils.getLocalLogCutoff(), Status.LOCAL.toString()};

        long count = getWritableUserDb().delete("log_", whereClause, whereArgs);

        return 0L < count;
    }

    /**
     * Sums the durations of finished client visit logs.
     */
    public static long getVisitDuration() {
        List<BehaviorLog> logs = new ArrayList<>();
        Database database = getReadableUserDb();

        String sql = "select * from log_ where end_ >= ?"
                        + " and type_= ?"
                        + " order by end_ asc";

        // Logs that ended after the retention start are included even if they began before it.
        String[] whereArgs = new String[]{"" + DateUtils.getRetentionStart(), Type.CLIENT_VISIT.toString()};

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, whereArgs);

            while (cursor.moveToNext()) {
                BehaviorLog session = LogTable.fromCursor(cursor);

                if (session != null) {
                    logs.add(session);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Sums endTime - beginTime and skips unfinished rows: logs (100,160), (200,-1) and
        // (300,330) give 60 + 30 = 90.
        long duration = 0L;

        for (BehaviorLog log : logs) {
            if (-1L == log.endTime) {
                continue;
            }

            duration += (log.endTime - log.beginTime);
        }

        return duration;
    }
}
