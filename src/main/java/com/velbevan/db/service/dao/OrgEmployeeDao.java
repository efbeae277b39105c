package com.velbevan.db.service.dao;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.EmployeeTable;

/**
 * Employee records by organization, as the organization screens change them.
 */
public class OrgEmployeeDao extends DatabaseUtils {

    private static final OrgEmployeeDao instance = new OrgEmployeeDao();

    public static OrgEmployeeDao getInstance() {
        return instance;
    }

    private OrgEmployeeDao() {
    }

    /**
     * Removes the user's employee record in orgCode (for example when the user leaves it).
     */
    public boolean deleteEmployee(String orgCode, String userId) {
        return 0 < getWritableUserDb().delete(EmployeeTable.TABLE, "org_code_ = ? and user_id_ = ?", new String[]{orgCode, userId});
    }
}
