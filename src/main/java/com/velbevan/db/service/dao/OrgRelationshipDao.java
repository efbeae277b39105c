/*
 * Reads and writes rows of the org_relationship_ table, each linking a user to an org code with a
 * numeric type_. Queries filter on user_id_ and type_ (0 in getPrimaryOrgCodes and
 * countPrimaryOrgCodes, 1 in getSecondaryOrgCodes and getUserIdsByOrgCodes) and map rows through
 * OrgRelationshipSchema.fromCursor. The batch writers call insertRelationship, and
 * replaceRelationships also calls deleteRelationships, inside one transaction on the user
 * database. If anything throws, the transaction ends without being marked successful and the
 * method returns false.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.OrgRelationshipSchema;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgRelationshipDao extends DatabaseUtils {

    private static final String TAG = "v";
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static OrgRelationshipDao instance = new OrgRelationshipDao();

    public static OrgRelationshipDao getInstance() {
        return instance;
    }

    private OrgRelationshipDao() {}

    /**
     * Collects the org code of each type_ 0 row for the user, in cursor order. Returns an empty
     * list, not null, when nothing matches or the cursor is null.
     */
    @NonNull
    public List<String> getPrimaryOrgCodes(String loginUserId) {
        List<String> result = new ArrayList<>();

        String sql = "select * from org_relationship_ where user_id_=? and type_=0";
        Database db = getWritableUserDb();
        Cursor cursor = db.rawQuery(sql, new String[]{loginUserId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OrgRelationship orgRelationship = OrgRelationshipSchema.fromCursor(cursor);
                result.add(orgRelationship.mOrgCode);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Maps each org code to the user id of a type_ 1 row for it. The in-list text comes from
     * quoteList, so no parameters are bound and an empty argument array is passed. Codes with no
     * row are absent, and if several rows share a code the one read last wins.
     */
    public HashMap<String, String> getUserIdsByOrgCodes(List<String> orgCodes) {
        HashMap<String, String> result = new HashMap<>();

        String sql = "select * from org_relationship_ where org_code_ in (" + quoteList(orgCodes) + ") and type_=1";
        Database db = getWritableUserDb();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                OrgRelationship orgRelationship = OrgRelationshipSchema.fromCursor(cursor);
                result.put(orgRelationship.mOrgCode, orgRelationship.mUserId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same result as getPrimaryOrgCodes but for type_ 1 rows. Here the cursor is closed in a
     * finally block, so it is released even if reading a row throws.
     */
    @NonNull
    public List<String> getSecondaryOrgCodes(String loginUserId) {
        List<String> result = new ArrayList<>();

        String sql = "select * from org_relationship_ where user_id_=? and type_=1";
        Database db = getWritableUserDb();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{loginUserId});
            while (cursor != null && cursor.moveToNext()) {
                OrgRelationship orgRelationship = OrgRelationshipSchema.fromCursor(cursor);
                result.add(orgRelationship.mOrgCode);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * A row that clashes on a unique constraint is replaced rather than rejected. Returns true
     * unless the insert reports -1.
     */
    public boolean insertRelationship(OrgRelationship relationship) {
        Database db = getWritableUserDb();
        long result = db.insertWithOnConflict("org_relationship_", null,
                OrgRelationshipSchema.toContentValues(relationship), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != result;
    }

    /**
     * The result of each insertRelationship call is not checked, so true only means nothing threw.
     */
    public boolean insertRelationships(List<OrgRelationship> relationships) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (OrgRelationship relationship : relationships) {
                insertRelationship(relationship);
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
     * The delete runs in the same transaction as the inserts, so the user's rows of that type are
     * swapped as one step. Its count is ignored, so having no old rows still succeeds. New rows
     * are inserted with their own user and type, unchecked against the arguments.
     */
    public boolean replaceRelationships(String loginUserId, int relationshipType, List<OrgRelationship> relationships) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            deleteRelationships(loginUserId, relationshipType);
            for (OrgRelationship relationship : relationships) {
                insertRelationship(relationship);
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
     * A relationshipType of -1 removes the user's rows of every type; any other value removes only
     * that type, bound as a string. Returns true only if at least one row was deleted, so a user
     * with no rows gives false.
     */
    public boolean deleteRelationships(String loginUserId, int relationshipType) {
        Database db = getWritableUserDb();
        int result;
        if (-1 == relationshipType) {
            String whereClause = "user_id_ = ?";
            result = db.delete("org_relationship_", whereClause, new String[]{loginUserId});
        } else {
            String whereClause = "user_id_ = ? and type_ = ?";
            result = db.delete("org_relationship_", whereClause, new String[]{loginUserId, String.valueOf(relationshipType)});
        }

        return 0 != result;
    }

    /**
     * Same as deleteRelationships, narrowed to orgCodes; the in-list comes from quoteList, and
     * only the user id and type are bound.
     */
    public boolean deleteRelationshipsByOrgCodes(String loginUserId, int relationshipType, List<String> orgCodes) {
        Database db = getWritableUserDb();
        int result;
        if (-1 == relationshipType) {
            String whereClause = "user_id_ = ? and org_code_ in (" + quoteList(orgCodes) + ")";
            result = db.delete("org_relationship_", whereClause, new String[]{loginUserId});
        } else {
            String whereClause = "user_id_ = ? and type_ = ? and org_code_ in (" + quoteList(orgCodes) + ")";
            result = db.delete("org_relationship_", whereClause, new String[]{loginUserId, String.valueOf(relationshipType)});
        }

        return 0 != result;
    }

    /**
     * Reads the count alias from the readable database; stays 0 if the cursor has no row.
     */
    public int countPrimaryOrgCodes(String loginUserId) {
        int count = 0;
        Cursor cursor = null;
        try {
            Database db = getReadableUserDb();
            String sql = "select count(*) as count from org_relationship_ where user_id_ = ? and type_ = ?";
            cursor = db.rawQuery(sql, new String[]{loginUserId, String.valueOf(0)});
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }
}
