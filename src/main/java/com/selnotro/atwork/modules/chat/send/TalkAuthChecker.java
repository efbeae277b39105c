package com.selnotro.atwork.modules.chat.send;

import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.CheckTalkAuthResult;
import com.velbevan.executor.ExecutorProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Whether the login user may talk to a user: allowed when any of the user's employee records
 * allows it (none, e.g. a friend outside the orgs, allows it too). The check runs off the main
 * thread and the result comes back on it.
 */
public class TalkAuthChecker {

    public static final TalkAuthChecker INSTANCE = new TalkAuthChecker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void checkTalkAuth(List<Employee> employees, String userId, String domainId, Function1<CheckTalkAuthResult, Unit> callback) {
        ExecutorProvider.getRequestExecutor().execute(() -> {
            CheckTalkAuthResult result = null == employees || employees.isEmpty() ? CheckTalkAuthResult.MAY_TALK : CheckTalkAuthResult.MAY_NOT_TALK;
            if (null != employees) {
                for (Employee employee : employees) {
                    CheckTalkAuthResult one = EmployeeManager.getInstance().checkTalkAuth(AtworkApplication.baseContext, employee);
                    if (CheckTalkAuthResult.MAY_TALK == one) {
                        result = one;
                        break;
                    }
                    if (null == one || CheckTalkAuthResult.NETWORK_FAILED == one) {
                        result = CheckTalkAuthResult.NETWORK_FAILED;
                    }
                }
            }
            CheckTalkAuthResult done = result;
            mainHandler.post(() -> callback.invoke(done));
        });
    }
}
