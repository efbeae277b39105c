package com.selnotro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens, creates and upgrades one database file, like SQLiteOpenHelper, and hands it out as a
 * {@link Database}.
 *
 * getWritableDatabase and getReadableDatabase take the key the file is to be encrypted with. No
 * package served for the JVM encrypts SQLite, so the key is accepted and the plain Android SQLite
 * (android.database.sqlite) is used: the file is not encrypted.
 */
public abstract class DatabaseOpenHelper {

    private final SQLiteOpenHelper helper;
    private Database database;
    private SQLiteDatabase opened;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(Database db);

    public abstract void onUpgrade(Database db, int oldVersion, int newVersion);

    public synchronized Database getWritableDatabase(String key) {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized Database getReadableDatabase(String key) {
        return wrap(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        database = null;
        opened = null;
    }

    private synchronized Database wrap(SQLiteDatabase db) {
        // One wrapper per open SQLiteDatabase, so the same handle comes back while it stays open.
        if (database == null || opened != db) {
            opened = db;
            database = new Database(db);
        }
        return database;
    }
}
