package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The sticker table: the chat stickers the user has.
 */
public class StickerTable implements SchemaTable {

    private static final String TAG = "StickerTable";

    private static final String CREATE_SQL = "create table if not exists sticker_ ( id_ text ,album_id_ text ,data_ text , primary key  ( id_ )  ) ";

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
