/*
 * Helpers for the logged-in user's database: opening it through UserDatabase, running mapped
 * queries, checking for and clearing tables, and building quoted SQL value lists. Each call picks
 * the database from the current login user id, so after a login change the same calls reach
 * another user's file.
 */
package com.velbevan.db.service;

import android.database.Cursor;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.storage.PathUtils;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {

    /**
     * Turns the cursor's current row into a model; null skips the row.
     */
    protected interface RowMapper<T> {
        T map(Cursor cursor);
    }

    /**
     * Runs the query on the login user's database and maps each row, closing the cursor.
     */
    protected <T> List<T> queryList(String sql, String[] args, RowMapper<T> mapper) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            // If rawQuery throws, cursor stays null and close is skipped; if the mapper throws,
            // the cursor is still closed before the exception propagates.
            cursor = getReadableUserDb().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                T row = mapper.map(cursor);
                if (null != row) {
                    rows.add(row);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * The helper key is the login user id plus USER_DB_SUFFIX, and UserDatabase names the file
     * that key plus ".sqlite". The database is opened with the key from PathUtils.getDatabaseKey.
     */
    public static Database getWritableUserDb() {
        String userId = LoginUserInfo.getInstance().getLoginUserId(BaseApplication.baseContext);
        userId += AppConfig2.USER_DB_SUFFIX;
        UserDatabase userDatabase = UserDatabase.getInstance(BaseApplication.baseContext, userId);
        return userDatabase.getWritableDatabase(PathUtils.getDatabaseKey());
    }

    public static Database getReadableUserDb() {
        String userId = LoginUserInfo.getInstance().getLoginUserId(BaseApplication.baseContext);
        userId += AppConfig2.USER_DB_SUFFIX;
        UserDatabase userDatabase = UserDatabase.getInstance(BaseApplication.baseContext, userId);
        return userDatabase.getReadableDatabase(PathUtils.getDatabaseKey());
    }

    /**
     * The name is bound as a parameter; the result is true when sqlite_master has at least one
     * matching table row.
     */
    public boolean isTableExists(final String tableName) {
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{tableName});
            return cursor.moveToNext();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }


    /**
     * Splits csvList with CollectionUtil.splitToList and quotes the parts the way quoteList does.
     */
    public static String toQuotedList(final String csvList) {
        final List<String> containerList = CollectionUtil.splitToList(csvList);
        return quoteList(containerList);
    }


    /**
     * 将 list  转化成 sql 语句需要的 带 '' 的格式
     * 例如 List content: abc, def
     * return `'abc','def'`
     */
    public static String quoteList(final List<String> containerList) {
        // escapeQuotes doubles each single quote, so it's becomes 'it''s'. An empty list gives an
        // empty string, and a null element is written as 'null', because StringBuilder appends a
        // null String as that text.
        final StringBuilder builder = new StringBuilder();

        for(int i=0;i<containerList.size();i++) {
            // Only the last element leaves out the trailing comma.
            if(i == containerList.size() - 1) {
                builder.append("'");
                builder.append(escapeQuotes(containerList.get(i)));
                builder.append("'");
            }
            else {
                builder.append("'");
                builder.append(escapeQuotes(containerList.get(i)));
                builder.append("',");
            }
        }

        return builder.toString();
    }

    private static String escapeQuotes(final String value) {
        if (null == value) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * 将字段与表名连接, 以便查询
     */
    public static String qualifyColumn(final String table, final String column) {
        return table + "." + column;
    }

    /**
     * table is joined into the SQL rather than bound, so it must be a plain table name. If execSQL
     * throws, endTransaction runs without setTransactionSuccessful, so the delete is rolled back
     * and the exception propagates.
     */
    public boolean clearTable(String table){
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            db.execSQL("delete from " + table);
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }


}
