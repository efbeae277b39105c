/*
 * Loads the people shown in lists, choosing between plain User records and organization Employee
 * records by whether an org code is given: an empty code selects users, any other value selects
 * employees of that org. The async methods run their work in an AsyncTask on the ExecutorProvider
 * executor and pass the result to a SuccessCallback from onPostExecute. The synchronous
 * getShowListItems reads stored employees without a sync, while the async list path syncs first
 * and marks each employee as a participant. Both list paths fill missing employee avatars from
 * matching user records.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velbevan.db.service.dao.EmployeeDbService;
import com.velbevan.db.service.dao.UserDbService;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.b.SuccessCallback;

import java.util.List;

public class ShowListItemLoader {
    /**
     * 异步获取当前登录用户电话
     */
    public static void loadLoginUserMobileAsync(final SuccessCallback<String> callback) {
        // doInBackground reads the mobile on the executor thread. onPostExecute then passes it to
        // the callback, which receives "" when no user is logged in.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String s) {
                notifySuccess(s);
            }

            @Override
            protected String doInBackground(Void... params) {
                return loadMobile(params);
            }

            protected String loadMobile(Void... params) {
                return getLoginUserMobile();
            }

            protected void notifySuccess(String s) {
                callback.onSuccess(s);
            }
        };

        asyncTask.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public static String getLoginUserMobile() {
        User user = AtworkApplication.getLoginUserSync();
        if (null != user) {
            return getUserMobile(user);
        }

        return "";
    }

    /**
     * Prefers the user's own mTel. Otherwise it looks up the user's employee in the current org
     * and returns that employee's mobile as stored. Returns "" when there is no current org code
     * or no such employee.
     */
    public static String getUserMobile(@NonNull User user) {
        if (!StringUtils.isEmpty(user.mTel)) {
            return user.mTel;
        }

        String orgCode = AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext);
        final Employee employee;

        if (StringUtils.isEmpty(orgCode)) {
            employee = null;
        } else {
            employee = EmployeeManager.getInstance().getEmployee(AtworkApplication.baseContext, user.mUserId, orgCode);
        }

        if (null != employee) {
            return employee.mobile;
        }

        return "";
    }

    /**
     * Reads without syncing first and without calling setEmpParticipant, unlike syncAndLoadShowListItems used
     * by the async path.
     */
    public static List<? extends ShowListItem> getShowListItems(@Nullable String orgCode, List<String> userIds) {
        if (StringUtils.isEmpty(orgCode)) {
            // Without an org code the items are User objects, and no avatar filling applies.
            return UserManager.getInstance().getUsersByIds(userIds);
        }

        List<Employee> employeesLast = EmployeeDbService.getInstance().queryByUserIds(userIds, orgCode);

        long start = System.currentTimeMillis();
        fillEmployeeAvatars(employeesLast, userIds);
        // Logs, at error level, the milliseconds spent filling avatars.
        LogUtil.e("花费时间 : " + (System.currentTimeMillis() - start));
        return employeesLast;
    }

    @SuppressLint("StaticFieldLeak")
    public static void loadShowListItemsAsync(final Context context, final List<String> userIds, final @Nullable String orgCode, final SuccessCallback<List<? extends ShowListItem>> callback) {
        final AsyncTask<Void, Void, List<? extends ShowListItem>> asyncTask = new AsyncTask<Void, Void, List<? extends ShowListItem>>() {

            @Override
            protected void onPostExecute(List<? extends ShowListItem> showListItems) {
                notifySuccess(showListItems);
            }

            @Override
            protected List<? extends ShowListItem> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            protected List<? extends ShowListItem> loadInBackground(Void... params) {
                // Runs the sync and the queries together on the background thread.
                return syncAndLoadShowListItems(context, userIds, orgCode);
            }

            protected void notifySuccess(List<? extends ShowListItem> showListItems) {
                callback.onSuccess(showListItems);
            }
        };


        asyncTask.executeOnExecutor(ExecutorProvider.getExecutor());
    }


    /**
     * The sync call finishes before the local query runs on the same thread. The user branch syncs
     * users, and the employee branch syncs employees in batches for the given org.
     */
    private static List<? extends ShowListItem> syncAndLoadShowListItems(Context context, List<String> userIds, @Nullable String orgCode) {
        if (StringUtils.isEmpty(orgCode)) {
            UserManager.getInstance().syncUsers(context, userIds);
            return UserDbService.getInstance().queryByUserIds(userIds);
        }

        EmployeeManager.getInstance().syncEmployeesInBatches(context, userIds, orgCode);
        List<Employee> employeesLast = EmployeeDbService.getInstance().queryByUserIds(userIds, orgCode);

        // Marks every returned employee as a participant, which getShowListItems does not do.
        for (Employee employee : employeesLast) {
            employee.setEmpParticipant();
        }

        long start = System.currentTimeMillis();
        fillEmployeeAvatars(employeesLast, userIds);
        LogUtil.e("花费时间 : " + (System.currentTimeMillis() - start));
        return employeesLast;
    }


    @SuppressLint("StaticFieldLeak")
    public static void loadLoginUserOrEmployeeAsync(final @Nullable String orgCode, final SuccessCallback<ShowListItem> callback) {
        final AsyncTask<Void, Void, ShowListItem> asyncTask = new AsyncTask<Void, Void, ShowListItem>() {

            @Override
            protected void onPostExecute(ShowListItem showListItem) {
                notifySuccess(showListItem);
            }

            @Override
            protected ShowListItem doInBackground(Void... params) {
                return loadInBackground(params);
            }

            // An empty org code returns the logged-in User. Otherwise it returns that user's
            // Employee in the org, marked as a participant. The callback gets null if no employee
            // is found.
            protected ShowListItem loadInBackground(Void... params) {
                if (StringUtils.isEmpty(orgCode)) {
                    return AtworkApplication.getLoginUserSync();
                }

                Employee employee = AtworkApplication.getLoginUserEmpSync(orgCode);
                if (employee != null) {
                    employee.setEmpParticipant();
                }

                return employee;
            }

            protected void notifySuccess(ShowListItem showListItem) {
                callback.onSuccess(showListItem);
            }
        };


        asyncTask.executeOnExecutor(ExecutorProvider.getExecutor());
    }


    /**
     * 根据 orgCode 是否为空， 判断需要的是 user 还是 employee
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadShowListItemAsync(final Context context, final @Nullable String orgCode, final @Nullable String domainId, final String userId, final SuccessCallback<ShowListItem> callback) {
        final AsyncTask<Void, Void, ShowListItem> asyncTask = new AsyncTask<Void, Void, ShowListItem>() {

            @Override
            protected void onPostExecute(ShowListItem showListItem) {
                notifySuccess(showListItem);
            }

            @Override
            protected ShowListItem doInBackground(Void... params) {
                return loadInBackground(params);
            }

            // Finds the user by id and domain, or the employee by id and org code, so domainId is
            // used only when orgCode is empty.
            protected ShowListItem loadInBackground(Void... params) {
                if (StringUtils.isEmpty(orgCode)) {
                    return UserManager.getInstance().findUserById(context, userId, domainId);

                } else {
                    return EmployeeManager.getInstance().getEmployee(context, userId, orgCode);

                }
            }

            protected void notifySuccess(ShowListItem showListItem) {
                callback.onSuccess(showListItem);
            }
        };


        asyncTask.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * 员工头像为空时， 用用户库中同一用户的头像补上
     */
    private static void fillEmployeeAvatars(List<Employee> employeesLast, List<String> userIds) {
        List<User> users = UserDbService.getInstance().queryByUserIds(userIds);

        for (Employee emp : employeesLast) {
            if (StringUtils.isEmpty(emp.avatar)) {
                for (User user : users) {
                    if (user.mUserId.equalsIgnoreCase(emp.userId)) {
                        emp.avatar = user.mAvatar;
                        break;
                    }
                }
            }
        }


    }
}
