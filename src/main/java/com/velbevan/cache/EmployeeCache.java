package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.Employee;

/**
 * Employees in memory. A user has one employee record per organization, so the key joins the
 * user id and the org code.
 */
public class EmployeeCache extends BaseCache {

    private static final EmployeeCache instance = new EmployeeCache();

    public static EmployeeCache getInstance() {
        return instance;
    }

    private final LruCache<String, Employee> employeeCache;

    private EmployeeCache() {
        employeeCache = new LruCache<>(maxSize / 10);
    }

    private static String key(String userId, String orgCode) {
        return userId + "@" + orgCode;
    }

    public Employee getEmployee(String userId, String orgCode) {
        return employeeCache.get(key(userId, orgCode));
    }

    public void putEmployee(Employee employee) {
        if (employee == null) {
            return;
        }
        employeeCache.put(key(employee.userId, employee.orgCode), employee);
    }
}
