/*
 * Keeps organization apply records in the org_apply_ table of the user database through one shared
 * instance. Rows are written with replace-on-conflict, read back ordered by last message time with
 * the newest first, and removed by org code. OrgApplyMapper converts between rows and OrgApply
 * objects in both directions.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.OrgApplyMapper;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;

import java.util.ArrayList;
import java.util.List;

public class OrgApplyDao extends DatabaseUtils {
    private static final String TAG = "u";

    private static final OrgApplyDao instance = new OrgApplyDao();

    public static OrgApplyDao getInstance() {
        return instance;
    }
    private OrgApplyDao() {
    }

    public boolean insert(OrgApply orgApply) {
        // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced instead of
        // failing; insertWithOnConflict returns -1 only on error.
        long result = getWritableUserDb().insertWithOnConflict("org_apply_", null, OrgApplyMapper.toContentValues(orgApply), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 == result ? false : true;
    }

    public List<OrgApply> queryAll() {
        List<OrgApply> list= new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select * from org_apply_ order by last_msg_time_ desc", new String[0]);
            // Each row is mapped in turn, so the list keeps the query's descending time order.
            while (cursor.moveToNext()) {
                OrgApply model = OrgApplyMapper.fromCursor(cursor);
                list.add(model);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public boolean deleteByOrgCode(String orgCode) {
        // delete returns how many rows were removed, so this is false when no row matched orgCode.
        return 0 != getWritableUserDb().delete("org_apply_", "org_code_ = ?", new String[]{ orgCode });
    }
}
