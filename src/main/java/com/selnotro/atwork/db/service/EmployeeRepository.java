package com.selnotro.atwork.db.service;

import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.velbevan.db.service.dao.EmployeeDbService;
import com.velbevan.executor.ExecutorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored employee records of a user, read off the main thread.
 */
public class EmployeeRepository {

    public interface EmployeesCallback {
        void onResult(List<Employee> employees);
    }

    private static final EmployeeRepository sInstance = new EmployeeRepository();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EmployeeRepository getInstance() {
        return sInstance;
    }

    /** The user's records in each of the organizations, in their order, to the callback on the main thread. */
    public void queryEmployees(String userId, List<String> orgCodes, EmployeesCallback callback) {
        ExecutorProvider.getDefaultExecutor().execute(() -> {
            List<Employee> employees = new ArrayList<>();
            for (String orgCode : orgCodes) {
                Employee employee = EmployeeDbService.getInstance().queryEmployee(userId, orgCode);
                if (null != employee) {
                    employees.add(employee);
                }
            }
            mainHandler.post(() -> callback.onResult(employees));
        });
    }
}
