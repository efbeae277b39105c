package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The unread bing table: bing messages not yet read.
 */
public class UnreadBingMapper implements SchemaTable {

    private static final String TAG = "UnreadBingMapper";

    private static final String CREATE_SQL = "create table if not exists unread_bing_ ( msg_id_ text ,bing_id_ text ,type_ text , primary key  ( msg_id_ )  ) ";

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
