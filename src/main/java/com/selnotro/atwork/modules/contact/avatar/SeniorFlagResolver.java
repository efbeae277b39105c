/*
 * Resolves a nullable Boolean for a target id: a value already set in the options wins, otherwise
 * it is derived from the logged-in user's employee record for that id and from chat permission.
 */
package com.selnotro.atwork.modules.contact.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.RequestOptions;

public class SeniorFlagResolver {

    /**
     * 优先返回 option 中已设置的值，否则根据登录用户的员工信息判断；
     * 找不到员工时返回 null
     */
    @Nullable
    public static Boolean resolveSeniorFlag(Context context, @NonNull RequestOptions option, String id) {
        // A non-null useCache is returned as is, skipping every lookup.
        if(null != option.useCache) {
            return option.useCache;
        }

        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        // The employee is looked up by the logged-in user id together with the target id; no
        // record gives null.
        Employee employee = EmployeeManager.getInstance().getEmployee(context, userId, id);
        if(null == employee) {
            return null;

        } else if(employee.senior) {
            return false;

        } else {
            // Not visible yields true; visible yields the option's showProgress, so showProgress
            // false gives false and true gives true.
            final boolean canSeeEmployee = ChatPermissionManager.getInstance().canSeeEmployee(context, id);
            if (canSeeEmployee) {
                if (option.showProgress) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }
}
