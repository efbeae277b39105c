/*
 * Reads and writes employee records keyed by user and organization through one shared instance.
 * Every list read goes through query, which hands each row to the table mapper via queryList. The
 * id-list lookups build an in clause with quoteList and bind the organization code as a parameter.
 * Two aliases, and findMissingIds, delegate to queryEmployees. Writes replace on conflict, and
 * saveEmployees wraps many of them in one transaction.
 */
package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.EmployeeTable;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The employee_ table: a user's employee record in each organization.
 */
public class EmployeeDbService extends DatabaseUtils {

    private static final EmployeeDbService instance = new EmployeeDbService();

    public static EmployeeDbService getInstance() {
        return instance;
    }

    private EmployeeDbService() {
    }

    private List<Employee> query(String sql, String[] args) {
        return queryList(sql, args, EmployeeTable::fromCursor);
    }

    public Employee queryEmployee(String userId, String orgCode) {
        List<Employee> employees = query("select * from " + EmployeeTable.TABLE + " where user_id_ = ? and org_code_ = ?",
                new String[]{userId, orgCode});
        // Only the first match is returned, or null when no row matches.
        return employees.isEmpty() ? null : employees.get(0);
    }

    public List<Employee> queryEmployees(List<String> userIds, String orgCode) {
        // Null or empty ids give a new empty list, never null, and no empty in () clause is built.
        if (null == userIds || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return query("select * from " + EmployeeTable.TABLE + " where org_code_ = ? and user_id_ in (" + quoteList(userIds) + ")",
                new String[]{orgCode});
    }

    /**
     * Same result as queryEmployees.
     */
    public List<Employee> queryEmployeesByIds(List<String> userIds, String orgCode) {
        return queryEmployees(userIds, orgCode);
    }

    /**
     * Same result as queryEmployees.
     */
    public List<Employee> queryByUserIds(List<String> userIds, String orgCode) {
        return queryEmployees(userIds, orgCode);
    }

    /**
     * The employees of orgCode and of the organizations orgCodes (its sub-organizations).
     */
    public List<Employee> queryEmployeesByOrgCodes(String orgCode, List<String> orgCodes) {
        List<String> codes = new ArrayList<>();
        if (null != orgCodes) {
            codes.addAll(orgCodes);
        }
        // The parent code is added at most once. For example, orgCode "A" with orgCodes ["B","A"]
        // gives codes ["B","A"].
        if (null != orgCode && !codes.contains(orgCode)) {
            codes.add(orgCode);
        }
        // With both arguments null or empty, no query runs.
        if (codes.isEmpty()) {
            return new ArrayList<>();
        }
        return query("select * from " + EmployeeTable.TABLE + " where org_code_ in (" + quoteList(codes) + ")", new String[0]);
    }

    /**
     * Employees of orgCodes whose name holds hint.
     */
    public List<Employee> search(Context context, String hint, List<String> orgCodes) {
        // No organizations means no results, even when a hint is given.
        if (null == orgCodes || orgCodes.isEmpty()) {
            return new ArrayList<>();
        }
        String sql = "select * from " + EmployeeTable.TABLE + " where org_code_ in (" + quoteList(orgCodes) + ")";
        // An empty hint lists every employee of the given organizations.
        if (TextUtils.isEmpty(hint)) {
            return query(sql, new String[0]);
        }
        // The backslash is escaped first, so the backslashes added for % and _ are not doubled.
        // For example, hint "5%_a" becomes "%5\%\_a%", which matches those characters literally.
        String pattern = "%" + hint.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return query(sql + " and name_ like ? escape '\\'", new String[]{pattern});
    }

    /**
     * The ids of userIds with no stored employee record in orgCode, in the given order.
     */
    public List<String> findMissingIds(List<String> userIds, String orgCode) {
        Set<String> stored = new HashSet<>();
        for (Employee employee : queryEmployees(userIds, orgCode)) {
            stored.add(employee.userId);
        }
        List<String> missing = new ArrayList<>();
        // Walks userIds, not the set, so the input order and any duplicates are kept. userIds must
        // not be null here, although queryEmployees accepts null.
        for (String userId : userIds) {
            if (!stored.contains(userId)) {
                missing.add(userId);
            }
        }
        return missing;
    }

    public boolean saveEmployee(Employee employee) {
        long row = getWritableUserDb().insertWithOnConflict(EmployeeTable.TABLE, null,
                EmployeeTable.toContentValues(employee), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != row;
    }

    /**
     * Writes the employees in one transaction; false (and nothing saved) if an insert throws.
     */
    public boolean saveEmployees(List<Employee> employees) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (Employee employee : employees) {
                saveEmployee(employee);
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
}
