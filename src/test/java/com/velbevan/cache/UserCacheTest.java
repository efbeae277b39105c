/*
 * Checks which keys UserCache stores a user under: putUser uses the user id, putUserByKey with
 * "username" uses the username, and any other key stores nothing. The shared cache is not cleared
 * between tests, so each test uses its own ids and names.
 */
package com.velbevan.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selnotro.atwork.infrastructure.model.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserCacheTest {

    private final UserCache cache = UserCache.getInstance();

    private static User user(String userId, String username) {
        User user = new User();
        user.mUserId = userId;
        user.mUsername = username;
        return user;
    }

    @Test
    public void usersAreCachedByIdUntilRemoved() {
        User bob = user("id-bob", "bob");

        cache.putUser(bob);
        // A null user is ignored without an exception.
        cache.putUser(null);

        assertSame(bob, cache.getUser("id-bob"));
        // After putUser the username is not a key.
        assertNull(cache.getUser("bob"));
        cache.removeUser("id-bob");
        assertNull(cache.getUser("id-bob"));
    }

    @Test
    public void aUserIsCachedByUsernameOnlyWhenAskedAndAnyOtherKeyStoresNothing() {
        User carol = user("id-carol", "carol");
        User dave = user("id-dave", "dave");

        cache.putUserByKey(carol, "username");
        // "email" is not a recognised key, so dave is found neither by id nor by username.
        cache.putUserByKey(dave, "email");

        assertSame(carol, cache.getUser("carol"));
        assertNull(cache.getUser("id-carol"));
        assertNull(cache.getUser("id-dave"));
        assertNull(cache.getUser("dave"));
    }
}
