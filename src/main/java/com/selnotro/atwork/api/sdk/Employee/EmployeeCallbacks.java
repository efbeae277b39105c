/*
 * Declares the employee lookup callback: an ApiCallback with one more method that receives the
 * loaded Employee.
 */
package com.selnotro.atwork.api.sdk.Employee;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.model.Employee;

/**
 * Callbacks of the employee requests.
 */
public interface EmployeeCallbacks {

    interface EmployeeInfoCallback extends ApiCallback {
        void onEmployeeLoaded(Employee employee);
    }
}
