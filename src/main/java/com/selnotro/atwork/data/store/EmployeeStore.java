package com.selnotro.atwork.data.store;

import com.velbevan.db.service.dao.EmployeeDbService;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;

import java.util.List;

/**
 * Writes employees to the local database.
 */
public class EmployeeStore {

    private static EmployeeStore sInstance = new EmployeeStore();

    private EmployeeStore() {
    }

    public static EmployeeStore getInstance() {
        return sInstance;
    }

    /**
     * Saves on the calling thread.
     */
    public void saveEmployees(List<Employee> employees) {
        if (CollectionUtil.isEmpty(employees)) {
            return;
        }
        EmployeeDbService.getInstance().saveEmployees(employees);
    }

    /**
     * Saves the results of a search in the background, since searches report on the main thread.
     */
    public void saveQueriedEmployees(final List<Employee> employees) {
        if (CollectionUtil.isEmpty(employees)) {
            return;
        }
        ExecutorProvider.getExecutor().execute(() -> saveEmployees(employees));
    }
}
