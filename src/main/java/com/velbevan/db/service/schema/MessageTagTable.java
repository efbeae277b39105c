package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The message tag table: tags put on chat messages.
 */
public class MessageTagTable implements SchemaTable {

    private static final String TAG = "MessageTagTable";

    private static final String CREATE_SQL = "create table if not exists message_tag_ ( msg_id_ text ,session_id_ text ,tag_ text , primary key  ( msg_id_,tag_ )  ) ";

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
