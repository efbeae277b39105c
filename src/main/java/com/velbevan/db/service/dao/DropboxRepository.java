/*
 * Saves, deletes and looks up cloud disk entries by file id through one shared instance. Writes
 * replace on conflict, so saving an entry that is already stored overwrites it.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.DropboxTable;
import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * The dropbox_ table: cloud disk files and folders, by file id.
 */
public class DropboxRepository extends DatabaseUtils {

    private static final DropboxRepository instance = new DropboxRepository();

    public static DropboxRepository getInstance() {
        return instance;
    }

    private DropboxRepository() {
    }

    public boolean insertOrUpdate(Dropbox dropbox) {
        long row = getWritableUserDb().insertWithOnConflict(DropboxTable.TABLE, null,
                DropboxTable.toContentValues(dropbox), SQLiteDatabase.CONFLICT_REPLACE);
        // -1 is the failure result of insertWithOnConflict.
        return -1 != row;
    }

    public void deleteDropbox(String fileId) {
        // Deleting an id that is not stored changes nothing, and the row count is not reported.
        getWritableUserDb().delete(DropboxTable.TABLE, "id_ = ?", new String[]{fileId});
    }

    /**
     * The stored file or folder, or null.
     */
    public Dropbox queryDropboxByFileId(String fileId) {
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select * from " + DropboxTable.TABLE + " where id_ = ?", new String[]{fileId});
            // Only the first matching row is mapped, and the cursor is closed in finally either
            // way.
            return cursor.moveToNext() ? DropboxTable.fromCursor(cursor) : null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
