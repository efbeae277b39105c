/*
 * Defines the K9Accounts_ table and maps its rows to and from K9Account objects. The create
 * statement uses "if not exists", so running onCreate again is harmless, and onUpgrade leaves the
 * table unchanged. fromCursor and toContentValues use the same four column names as the create
 * statement, so a rename must be made in all three places.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.db.Database;

public class AccountTable implements SchemaTable {
    public static final String TAG = "q";

    private final String createTableSql = "create table if not exists K9Accounts_ (id_ integer primary key autoincrement, identifier_ text, account_uuid_ text, unread_ integer, latest_mail_id text)";

    @Override
    public void onCreate(Database database) {
        database.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // Nothing to do
    }

    /**
     * Reads the cursor's current row; getColumnIndex returns -1 for a column missing from the
     * query, so that field keeps the value given by new K9Account() instead of throwing.
     */
    public static K9Account fromCursor(Cursor cursor) {
        K9Account account = new K9Account();

        int idx = cursor.getColumnIndex("identifier_");
        if (idx != -1) {
            account.identifier = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex("account_uuid_");
        if (idx != -1) {
            account.accountuuid = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex("unread_");
        if (idx != -1) {
            account.unread = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("latest_mail_id");
        if (idx != -1) {
            account.latestemailid = cursor.getString(idx);
        }

        return account;
    }

    /**
     * id_ is never put, so an insert with these values gets its id from autoincrement.
     */
    public static ContentValues toContentValues(K9Account account) {
        ContentValues cv = new ContentValues();
        cv.put("identifier_", account.identifier);
        cv.put("account_uuid_", account.accountuuid);
        cv.put("unread_", account.unread);
        cv.put("latest_mail_id", account.latestemailid);
        return cv;
    }
}
