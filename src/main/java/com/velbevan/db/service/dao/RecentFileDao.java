/*
 * Stores the current user's recent files in recent_files_. Each save is stamped with the current
 * time, and the list comes back with one row per identifier, newest first.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.FileDataSchema;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.List;

public class RecentFileDao extends DatabaseUtils {
    public static final String TAG = "y";

    private static RecentFileDao instance = new RecentFileDao();

    /**
     * Returns the shared instance, creating one under the class lock only if the field is null.
     */
    public static RecentFileDao getInstance() {
        synchronized (RecentFileDao.class) {
            if (instance == null) {
                instance = new RecentFileDao();
            }
        }

        return instance;
    }

    /**
     * @return current user recent file list
     */
    public List<FileData> getRecentFiles() {
        List<FileData> result = new ArrayList<>();

        // group by identifier_ keeps one row per identifier. When an identifier has several rows,
        // SQLite chooses which row's other columns are returned; the groups are then sorted by
        // recent_time_, newest first.
        String sql = "select * from recent_files_ group by identifier_ order by recent_time_ desc";
        LogUtil.i(TAG, "start search sql :" + sql);
        Database db = getReadableUserDb();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if (cursor == null) {
            return result;
        }

        while (cursor.moveToNext()) {
            FileData file = FileDataSchema.fromCursor(cursor);
            result.add(file);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Sets file.date on the caller's object to the current time in milliseconds before the row is
     * built. A clashing row is then replaced, and the method returns true unless the insert
     * reports -1.
     */
    public boolean saveRecentFile(FileData file) {
        file.date = System.currentTimeMillis();
        Database db = getWritableUserDb();
        long result = db.insertWithOnConflict("recent_files_",
                "identifier_", FileDataSchema.toContentValues(file),
                SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != result;
    }
}
