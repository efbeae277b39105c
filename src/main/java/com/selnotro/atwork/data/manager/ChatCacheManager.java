package com.selnotro.atwork.data.manager;

import android.content.Context;
import android.support.annotation.Nullable;

import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.ContactDbService;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

/**
 * Keeps the chat side's memory of users and contact relationships in step with what was stored.
 */
public class ChatCacheManager {

    /**
     * The contact relationship type of a friend, as UserManager.isFriend queries it.
     */
    private static final String TYPE_FRIEND = String.valueOf(1);

    private static ChatCacheManager sInstance = new ChatCacheManager();

    private ChatCacheManager() {
    }

    public static ChatCacheManager getInstance() {
        return sInstance;
    }

    /**
     * Puts the users into the memory cache under their ids; with share, each is also put under its
     * username, so lookups by either key are served from memory.
     */
    public void refreshUserCache(Context context, List<User> users, boolean share) {
        for (User user : users) {
            UserCache.getInstance().putUser(user);
            if (share) {
                UserCache.getInstance().putUserByKey(user, "username");
            }
        }
    }

    /**
     * Stores a new contact relationship locally; only the friend type is kept. onDone, when given,
     * runs after it is stored.
     */
    public void addRelationship(Relationship relationship, @Nullable Runnable onDone) {
        if (TYPE_FRIEND.equals(String.valueOf(relationship.mType))) {
            ContactDbService.getInstance().addFriend(relationship.mUserId);
        }
        if (null != onDone) {
            onDone.run();
        }
    }

    /**
     * Drops the local contact relationship of the given type with the user, after the server has
     * ended it. Only the friend type is kept locally.
     */
    public void removeRelationship(String userId, String type) {
        if (TYPE_FRIEND.equals(type)) {
            ContactDbService.getInstance().removeFriend(userId);
        }
    }
}
