/*
 * Creates recent_files_ by running the statement that FileDataSchema holds, so the table and its
 * row conversion share one definition. onUpgrade runs the same statement, which leaves an existing
 * table as it is.
 */
package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The recent files table, recent_files_ (rows through FileDataSchema).
 */
public class FileTable implements SchemaTable {

    private static final String TAG = "FileTable";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + FileDataSchema.CREATE_SQL);
        database.execSQL(FileDataSchema.CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        database.execSQL(FileDataSchema.CREATE_SQL);
    }
}
