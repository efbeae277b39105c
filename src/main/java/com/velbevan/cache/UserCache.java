/*
 * A singleton LruCache of User objects, sized at a tenth of BaseCache's maxSize, in which each
 * user is stored under its id or its username.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.user.User;

public class UserCache extends BaseCache {


    private static String TAG = "l";

    private static UserCache instance = new UserCache();

    public static UserCache getInstance() {
        return instance;
    }
    private LruCache<String, User> userCache = null;

    private UserCache() {
        userCache = new LruCache<>(maxSize / 10);
    }

    public User getUser(String userId) {
        return userCache.get(userId);
    }

    public void removeUser(String userId) {
        userCache.remove(userId);
    }

    public void putUser(User user) {
        putUserByKey(user, "id");
    }

    /**
     * "id" keys the entry by mUserId, "username" by mUsername, and any other value stores nothing.
     * Both kinds share one cache, so getUser finds a user only by the key it was stored under.
     */
    public void putUserByKey(User user, String key) {
        if (user == null) {
            return;
        }

        if ("id".equals(key)) {
            userCache.put(user.mUserId, user);
        }
        else if("username".equals(key)) {
            userCache.put(user.mUsername, user);
        }

    }
}
