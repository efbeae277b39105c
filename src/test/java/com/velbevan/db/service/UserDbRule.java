package com.velbevan.db.service;

import android.content.Context;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs "alice" in the way the app keeps its login user, so DatabaseUtils opens her database as the
 * DAOs do; afterwards closes and deletes the database of every user logged in.
 */
public class UserDbRule extends ExternalResource {

    public Context context;

    private final List<String> users = new ArrayList<>();

    @Override
    protected void before() {
        context = RuntimeEnvironment.getApplication();
        BaseApplication.baseContext = context;
        loginAs("alice");
    }

    public void loginAs(String userId) {
        LoginUserInfo.getInstance().setLoginUserBasic(context, userId, "domain", null, userId, userId, "");
        users.add(userId);
    }

    @Override
    protected void after() {
        for (String userId : users) {
            String name = userId + AppConfig2.USER_DB_SUFFIX;
            UserDatabase.getInstance(context, name).close();
            UserDatabase.deleteDatabase(context, name);
        }
    }
}
