package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The config table: key and value pairs for the user.
 */
public class ConfigTable implements SchemaTable {

    private static final String TAG = "ConfigTable";

    private static final String CREATE_SQL = "create table if not exists config_ ( key_ text ,value_ text , primary key  ( key_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The table has the same columns in every version: make sure it exists.
        database.execSQL(CREATE_SQL);
    }
}
