/*
 * Loads every user from the user database service on a background thread through an
 * AsyncTaskLoader.
 */
package com.selnotro.atwork.modules.contact.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.UserDbService;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

public class UserListLoader extends AsyncTaskLoader {

    public UserListLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadUsers();
    }

    /**
     * Runs the query synchronously on the calling thread; loadInBackground simply calls this
     * method.
     */
    public List<User> loadUsers() {
        return UserDbService.getInstance().queryAllUsers();
    }
}
