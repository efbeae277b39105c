package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The service menu table: the JSON of each domain's service app menus.
 */
public class AppConverter implements SchemaTable {

    private static final String TAG = "AppConverter";

    private static final String CREATE_SQL = "create table if not exists app_menu_ ( domain_id_ text ,menu_ text , primary key  ( domain_id_ )  ) ";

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
