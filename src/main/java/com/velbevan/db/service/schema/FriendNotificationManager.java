package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The friend notification table: friend requests and their answers, newest by time_.
 */
public class FriendNotificationManager implements SchemaTable {

    private static final String TAG = "FriendNotificationManager";

    private static final String CREATE_SQL = "create table if not exists friend_notification_ ( id_ text ,user_id_ text ,time_ integer ,data_ text , primary key  ( id_ )  ) ";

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
