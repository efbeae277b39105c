/*
 * Reads and writes the user database's app tables through DatabaseUtils. App rows map to and from
 * App via AppTable, shortcut rows hold each AppListItem as Gson JSON with its list position, and
 * menu rows hold one JSON string per domain. Single-row writes replace any row with the same key,
 * and the batch writes run inside one transaction on the writable user database.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.AppTable;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppType;
import com.selnotro.db.Database;

import java.util.List;

/**
 * The app_ table (apps of each organization), the app_shortcut_ table (the shortcut list) and
 * the app_menu_ table (service menus of each domain, as JSON).
 */
public class AppDao extends DatabaseUtils {

    /**
     * Menu rows are keyed by domain_id_ and keep the menu as raw text; this class neither parses
     * nor checks it.
     */
    private static final String MENU_TABLE = "app_menu_";

    private static final AppDao instance = new AppDao();

    public static AppDao getInstance() {
        return instance;
    }

    private AppDao() {
    }

    private List<App> query(String sql, String[] args) {
        return queryList(sql, args, AppTable::fromCursor);
    }

    public App getApp(String appId) {
        // Takes the first matching row, or returns null when the id has no row.
        List<App> apps = query("select * from " + AppTable.TABLE + " where app_id_ = ?", new String[]{appId});
        return apps.isEmpty() ? null : apps.get(0);
    }

    /**
     * The organization's apps the user can use (type Access).
     */
    public List<App> getAccessApps(String orgId) {
        // AppType.Access is compared in its String.valueOf form, so it must match how AppTable
        // writes app_type_.
        return query("select * from " + AppTable.TABLE + " where org_id_ = ? and app_type_ = ?",
                new String[]{orgId, String.valueOf(AppType.Access)});
    }

    /**
     * The organization's other apps, those the user administers.
     */
    public List<App> getAdminApps(String orgId) {
        return query("select * from " + AppTable.TABLE + " where org_id_ = ? and app_type_ != ?",
                new String[]{orgId, String.valueOf(AppType.Access)});
    }

    /**
     * The organization's apps, which the app list serves.
     */
    public List<App> getServeNoApps(String orgId) {
        return query("select * from " + AppTable.TABLE + " where org_id_ = ?", new String[]{orgId});
    }

    public boolean saveApp(App app) {
        // CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one.
        // insertWithOnConflict returns -1 on failure, which becomes false.
        long row = getWritableUserDb().insertWithOnConflict(AppTable.TABLE, null,
                AppTable.toContentValues(app), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != row;
    }

    /**
     * Writes the apps in one transaction; false (and nothing saved) if an insert throws.
     */
    public boolean saveApps(List<App> apps) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (App app : apps) {
                saveApp(app);
            }
            // Reached only when every insert returned without throwing. The endTransaction in
            // finally then commits, or rolls back when an exception skipped this line.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean deleteApps(List<String> appIds) {
        // A null or empty list returns false at once instead of building an empty in clause;
        // otherwise true means at least one row was deleted.
        if (null == appIds || appIds.isEmpty()) {
            return false;
        }
        return 0 < getWritableUserDb().delete(AppTable.TABLE, "app_id_ in (" + quoteList(appIds) + ")", null);
    }

    /**
     * Replaces the stored shortcut list with items, kept in their order.
     */
    public boolean updateShortcutDataBatch(List<AppListItem> items) {
        Database db = getWritableUserDb();
        Gson gson = new Gson();
        try {
            db.beginTransaction();
            // Clearing the table first drops shortcuts that are missing from items. Because this
            // runs inside the transaction, a failure leaves the old list in place.
            db.delete(AppTable.SHORTCUT_TABLE, null, null);
            int sort = 0;
            for (AppListItem item : items) {
                ContentValues cv = new ContentValues();
                cv.put("id_", item.appId);
                // sort_ counts from 0 in list order, so three items are stored as 0, 1 and 2.
                cv.put("sort_", sort++);
                cv.put("data_", gson.toJson(item));
                db.insertWithOnConflict(AppTable.SHORTCUT_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The stored service menu JSON of the domain, or null.
     */
    public String getMenu(String domainId) {
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select menu_ from " + MENU_TABLE + " where domain_id_ = ?", new String[]{domainId});
            // Only the first row is read, and the finally block closes the cursor even if the
            // query or the read throws.
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public boolean updateMenu(String domainId, String menu) {
        ContentValues cv = new ContentValues();
        cv.put("domain_id_", domainId);
        cv.put("menu_", menu);
        return -1 != getWritableUserDb().insertWithOnConflict(MENU_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
