/*
 * Reads and writes organization rows in the orgs_ table and answers which org codes belong to the
 * logged-in user. The user-scoped lookups get the user id from LoginUserInfo and delegate to
 * OrgRelationshipDao; getCachedOrgCodes tries OrganizationCache first. Lookups map rows through
 * OrganizationSchema. saveOrganizations and deleteOrganizations each batch their writes in one
 * transaction.
 */
package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velbevan.cache.OrganizationCache;
import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.OrganizationSchema;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.List;

public class OrganizationDao extends DatabaseUtils {

    private static final String TAG = "w";
    /**
     * Created when the class loads and public, so it can be read directly as well as through
     * getInstance.
     */
    public static OrganizationDao instance = new OrganizationDao();

    private OrganizationDao() {
    }

    public static OrganizationDao getInstance() {
        return instance;
    }

    /**
     * A non-null cache list, even an empty one, is returned as it is. Only when the cache gives
     * null does it fall back to the database, which returns the user's type_ 1 org codes.
     */
    @NonNull
    public List<String> getCachedOrgCodes(Context context) {
        List<String> orgCodes = OrganizationCache.getInstance().getOrgCodes();
        if (null != orgCodes) {
            return orgCodes;
        }

        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        return OrgRelationshipDao.getInstance().getSecondaryOrgCodes(loginUserId);
    }

    /**
     * Reads the logged-in user's type_ 0 org codes from the database; the cache is not consulted.
     */
    @NonNull
    public List<String> getLoginUserPrimaryOrgCodes(Context context) {
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        return OrgRelationshipDao.getInstance().getPrimaryOrgCodes(loginUserId);
    }

    /**
     * Returns the first matching row as an Organization, or null when there is no row or the
     * cursor is null. The finally block still closes the cursor after the early return.
     */
    public Organization getOrganization(String orgCode) {
        String sql = "select * from orgs_ where org_code_ = ?";
        Database db = getWritableUserDb();
        Cursor cursor = db.rawQuery(sql, new String[]{orgCode});
        try {
            if (cursor != null && cursor.moveToNext()) {
                return OrganizationSchema.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Lists every org code, ordered by create_ ascending (oldest first). Returns an empty list
     * when the cursor is null.
     */
    public List<String> getAllOrgCodesSortedByCreate() {
        List<String> result = new ArrayList<>();
        String sql = "select org_code_ from orgs_ order by create_ asc";
        Database db = getReadableUserDb();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if (cursor == null) {
            return result;
        }

        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndex("org_code_")));
        }

        cursor.close();
        return result;
    }

    /**
     * Results come back in the order SQLite returns them, not the order of orgCodes. Codes with no
     * row are left out.
     */
    @NonNull
    public List<Organization> getOrganizations(List<String> orgCodes) {
        List<Organization> result = new ArrayList<>();

        String sql = "select * from orgs_ where org_code_ in (" + quoteList(orgCodes) + ")";
        Database db = getWritableUserDb();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Organization organization = OrganizationSchema.fromCursor(cursor);
                result.add(organization);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Reads by column index 0 because the query selects only org_code_; the list has no guaranteed
     * order.
     */
    public List<String> queryAllOrgCodes() {
        List<String> allOrgCodes = new ArrayList<>();

        String sql = "select org_code_ from orgs_";
        Database db = getReadableUserDb();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    allOrgCodes.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            // a read failure returns the codes read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return allOrgCodes;
    }

    /**
     * Organizations with an empty org code are skipped rather than failing the batch. Returning
     * true inside try still runs the finally block, which ends the transaction. An exception skips
     * setTransactionSuccessful and the method returns false; a failure in endTransaction is only
     * printed.
     */
    public boolean saveOrganizations(List<Organization> orgs) {
        Database db = getWritableUserDb();
        db.beginTransaction();
        try {
            for (Organization organization : orgs) {
                if (TextUtils.isEmpty(organization.mOrgCode)) {
                    continue;
                }

                long insertResult = db.insertWithOnConflict("orgs_",
                        null, OrganizationSchema.toContentValues(organization),
                        SQLiteDatabase.CONFLICT_REPLACE);
                LogUtil.e("insert result ->" + insertResult);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Always returns true: execSQL gives no row count, so deleting a code that has no row looks
     * the same as a real delete.
     */
    public boolean deleteOrganization(String orgCode) {
        String sql = "delete from orgs_ where org_code_ = ?";
        Database db = getWritableUserDb();
        db.execSQL(sql, new String[]{orgCode});
        return true;
    }

    /**
     * Deletes each code in turn inside one transaction; returns false only when an exception is
     * thrown.
     */
    public boolean deleteOrganizations(List<String> orgCodes) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (String orgCode : orgCodes) {
                deleteOrganization(orgCode);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    /**
     * Delivers results as a varargs array whose number and types of values depend on the caller.
     */
    public interface Callback {
        void onResult(Object... args);
    }
}
