/*
 * Keeps favourited message ids in the bing_message_favor_ table of the user database, through one
 * shared instance. Reads return every stored id, adding writes one row with replace-on-conflict,
 * and removing deletes rows by msg_id_.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.BingMessageFavorTable;

import java.util.ArrayList;
import java.util.List;

public class BingFavorDao extends DatabaseUtils {

    private static BingFavorDao instance = new BingFavorDao();

    private BingFavorDao() {

    }

    public static BingFavorDao getInstance() {
        return instance;
    }

    /**
     * 获取收藏过的 msgId
     */
    public List<String> getFavorMessageIds() {
        List<String> stringList = new ArrayList<>();
        // Reads all rows and pulls each id with BingMessageFavorTable.msgIdFromCursor; an empty
        // table gives an empty list.
        Cursor cursor = getWritableUserDb().rawQuery("select * from bing_message_favor_", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                stringList.add(BingMessageFavorTable.msgIdFromCursor(cursor));
            }
            cursor.close();
        }

        return stringList;
    }

    /**
     * 收藏bing 回到消息
     */
    public boolean addFavor(String msgId) {

        String table = "bing_message_favor_";
        String nullColumnHack = null;
        ContentValues values = BingMessageFavorTable.msgIdToContentValues(msgId);
        // On a constraint conflict the existing row is replaced instead of the insert failing, so
        // favouriting an id twice is not an error.
        int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        long row = getWritableUserDb().insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);

        // insertWithOnConflict returns -1 on error, so any other row id counts as success.
        return row != -1;
    }

    /**
     * 取消收藏bing
     */
    public boolean removeFavor(String msgId) {
        // delete returns the number of rows removed, so an id that was not favourited gives false.
        return getWritableUserDb().delete("bing_message_favor_", "msg_id_ = ?",
                new String[] { msgId }) == 0 ? false : true;
    }

}
