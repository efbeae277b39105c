package com.selnotro.atwork.api.sdk.user;

/**
 * The user callbacks under the name the login flow and the sync managers use. Each one is the
 * UserManager callback of the same name.
 */
public interface UserNetService {

    interface UserCallback extends UserManager.UserCallback {
    }

    interface QueryUserCallback extends UserManager.QueryUserCallback {
    }
}
