/*
 * Links mail accounts to app users in one table through one shared instance. Reads select rows by
 * identifier and map each one with the account table mapper. insert adds a plain row, while update
 * and deleteByUuid target rows by account uuid.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.AccountTable;
import com.selnotro.atwork.infrastructure.model.K9Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The K9Accounts_ table: which mail accounts (by uuid) belong to which app user (identifier_).
 */
public class K9AccountDao extends DatabaseUtils {

    private static final String TABLE = "K9Accounts_";

    private static final K9AccountDao instance = new K9AccountDao();

    public static K9AccountDao getInstance() {
        return instance;
    }

    private K9AccountDao() {
    }

    public List<K9Account> queryByIdentifier(String identifier) {
        List<K9Account> accounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The identifier is bound as a parameter, and the cursor is closed in finally.
            cursor = getReadableUserDb().rawQuery("select * from " + TABLE + " where identifier_ = ?", new String[]{identifier});
            while (cursor.moveToNext()) {
                accounts.add(AccountTable.fromCursor(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return accounts;
    }

    /** The first stored mail account of the identifier; null when there is none. */
    public K9Account queryAccount(String identifier) {
        List<K9Account> accounts = queryByIdentifier(identifier);
        // There is no order by, so "first" is whatever row order SQLite returns for that
        // identifier.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public boolean insert(K9Account account) {
        // A plain insert, not a replace: if the insert fails, for example on a constraint clash,
        // it returns -1 and this gives false.
        return -1 != getWritableUserDb().insert(TABLE, null, AccountTable.toContentValues(account));
    }

    /**
     * Writes the account's values over the row with its account uuid.
     */
    public boolean update(K9Account account) {
        // False when no row has that uuid. update never inserts, so a new account must go through
        // insert first.
        return 0 < getWritableUserDb().update(TABLE, AccountTable.toContentValues(account), "account_uuid_ = ?",
                new String[]{account.accountuuid});
    }

    public boolean deleteByUuid(String accountUuid) {
        // True when at least one row with the uuid was removed.
        return 0 < getWritableUserDb().delete(TABLE, "account_uuid_ = ?", new String[]{accountUuid});
    }
}
