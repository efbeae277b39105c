/*
 * Exercises UserApi and UserManager on user records: loading the current user, searching and
 * querying others, updating one's own record while being refused for another's, changing the
 * password, saving and verifying settings for another user, and refreshing customizations. UserApi
 * calls are synchronous; UserManager calls answer through callbacks whose results go into atomics
 * polled with await. The password test depends on order: a wrong old password is refused with 403,
 * and the right one returns new tokens, after which the old token gets 401 until saveLoginToken
 * stores the new ones. A second customization refresh within five minutes leaves the callback
 * count unchanged.
 */
package com.selnotro.atwork.api.sdk.user;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.request.AvatarUpdateRequest;
import com.selnotro.atwork.api.sdk.user.request.UserAuthRequest;
import com.selnotro.atwork.api.sdk.user.request.UserProfileRequest2;
import com.selnotro.atwork.api.sdk.user.responseJson.CheckSpecialViewResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.api.sdk.user.responseJson.SearchUserResponseJson;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    private final UserApi api = UserApi.getInstance();

    /**
     * Fetches the logged-in user; the raw response text is the assertion message, so a failure
     * shows what the server answered.
     */
    private User current() {
        ApiResponse response = api.getCurrentUser(session.context);
        assertTrue(response.result, response.isRequestSuccess());
        return ((QueryUserResponseJson) response.resultResponse).mUser;
    }

    @Test
    public void usersAreLoadedSearchedAndQueried() {
        session.loginAlice();
        assertEquals("u-alice", current().mUserId);

        // Unknown ids are dropped from the search result instead of being reported, so three ids
        // give two users.
        ApiResponse search = api.searchUsers(session.context, Arrays.asList("u-bob", "nobody", "u-carol"));
        assertEquals(2, ((SearchUserResponseJson) search.resultResponse).data.users.size());

        AtomicReference<Object> bob = new AtomicReference<>();
        // Success stores the user from the first vararg and failure stores the error code in the
        // same reference, so the cast below fails if the query failed.
        UserManager.getInstance().queryUserByIdentifier(session.context, "u-bob", "demo", new UserManager.QueryUserCallback() {
            @Override
            public void onResult(Object... args) {
                bob.set(args[0]);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                bob.set(errorCode);
            }
        });
        await(() -> null != bob.get());
        assertEquals("Bob", ((User) bob.get()).mName);
        // Looks a user up by the value of the named field; here a phone value finds "u-carol".
        assertEquals("u-carol", ((QueryUserResponseJson) api.queryUserByField(session.context, "100003", "phone").resultResponse).mUser.mUserId);
        assertEquals(404, api.queryUserById(session.context, "nobody@demo").statusCode);

        // The special view flag is true for the logged-in user's id and false for "u-bob".
        assertTrue(((CheckSpecialViewResponse) api.checkSpecialView(session.context, "u-alice").resultResponse).mSpecialView);
        assertFalse(((CheckSpecialViewResponse) api.checkSpecialView(session.context, "u-bob").resultResponse).mSpecialView);
    }

    @Test
    public void theUsersOwnRecordIsUpdatedAndAnotherUsersIsNot() {
        session.loginAlice();
        User alice = current();
        // Only alias and ext info are changed on the record fetched from the server, so the update
        // sends the other fields unchanged.
        alice.mAlias = "Ali";
        alice.mExtInfo = "desk 4";
        assertTrue(api.updateUser(session.context, alice, true).isRequestSuccess());
        UserProfileRequest2 profile = new UserProfileRequest2();
        profile.email = "ali@demo.test";
        profile.tel = "100009";
        assertTrue(api.setUserProfile(session.context, "u-alice", profile).isRequestSuccess());
        AvatarUpdateRequest avatar = new AvatarUpdateRequest();
        avatar.avatar = "media-hello";
        // The avatar is set through setUserState with an AvatarUpdateRequest, not through the
        // profile call.
        assertTrue(api.setUserState(session.context, "u-alice", avatar).isRequestSuccess());
        UserProfileRequest2 preference = new UserProfileRequest2();
        preference.gender = "female";
        ApiResponse preferred = api.setUserPreference(session.context, "u-alice", preference);
        assertTrue(preferred.isRequestSuccess());
        // The preference response is not parsed; its raw text is checked for the gender by
        // substring.
        assertTrue(preferred.result.contains("\"gender\":\"female\""));

        // Reading the user again shows that all four calls changed the same record.
        User changed = current();
        assertEquals("Ali", changed.mAlias);
        assertEquals("desk 4", changed.mExtInfo);
        assertEquals("ali@demo.test", changed.mEmail);
        assertEquals("100009", changed.mTel);
        assertEquals("media-hello", changed.mAvatar);

        // A User built locally with another user's id; updating it, or setting that user's
        // profile, is refused with 403.
        User bob = new User();
        bob.mUserId = "u-bob";
        bob.mName = "Bobby";
        assertEquals(403, api.updateUser(session.context, bob, true).statusCode);
        assertEquals(403, api.setUserProfile(session.context, "u-bob", profile).statusCode);
    }

    @Test
    public void aPasswordChangeNeedsTheOldPasswordAndReplacesTheTokens() {
        session.loginAlice();
        // Read before the change so it can be compared with the token the change returns.
        String oldToken = LoginUserInfo.getInstance().getLoginUserAccessToken(session.context);
        AtomicInteger wrong = new AtomicInteger();
        // The callback stores 1 on success, so accepting a wrong password would show as 1 rather
        // than 403.
        UserManager.getInstance().modifyPassword(session.context, "u-alice", "guess", "new-secret", new ResponseCallback<ModifyPasswordResponse>() {
            @Override
            public void onSuccess(ModifyPasswordResponse data) {
                wrong.set(1);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                wrong.set(errorCode);
            }
        });
        // Waiting for the refusal before the second call keeps the two requests in order.
        await(() -> 0 != wrong.get());
        AtomicReference<ModifyPasswordResponse> right = new AtomicReference<>();
        UserManager.getInstance().modifyPassword(session.context, "u-alice", "alice-secret", "new-secret", new ResponseCallback<ModifyPasswordResponse>() {
            @Override
            public void onSuccess(ModifyPasswordResponse data) {
                right.set(data);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
            }
        });
        await(() -> null != right.get());
        assertEquals(403, wrong.get());
        String newToken = right.get().mLoginToken.mAccessToken;
        assertFalse(newToken.equals(oldToken));

        // After the change, the old token still held by LoginUserInfo gets 401 until
        // saveLoginToken stores the new one.
        assertEquals(401, api.getCurrentUser(session.context).statusCode);
        right.get().saveLoginToken(session.context);
        assertEquals("u-alice", current().mUserId);
        session.login("alice", "new-secret", "u-alice");
    }

    @Test
    public void theSettingsForAnotherUserAreVerifiedByItsCodeAndItsStatusIsAsked() throws Exception {
        session.loginAlice();
        AtomicReference<Object> saved = new AtomicReference<>();
        // The two flags saved here come back below as isNotify false and useBadge true.
        UserManager.getInstance().updateUserSettings(session.context, "u-bob", "demo", "u-bob", false, true, new UserApi.ActionCallback() {
            @Override
            public void onActionDone() {
                saved.set(true);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                saved.set(errorCode);
            }
        });
        // saved holds true on success or the error code on failure, so comparing with true tells
        // them apart.
        await(() -> null != saved.get());
        assertEquals(true, saved.get());

        AtomicReference<Object> verified = new AtomicReference<>();
        // With this code the callback receives the saved settings as a UserAuthRequest; verifyUser
        // with a different code is refused with 403.
        UserManager.getInstance().fetchUserInfo(session.context, "u-bob", "demo", "2222", verified::set);
        await(() -> null != verified.get());
        UserAuthRequest settings = (UserAuthRequest) verified.get();
        assertEquals(false, settings.isNotify);
        assertEquals(true, settings.useBadge);
        assertEquals("u-bob", settings.mAccountIdentity.mUserId);
        assertEquals(403, api.verifyUser(session.context, "u-bob", "demo", "1111").statusCode);

        ApiResponse status = api.queryUserStatus(session.context, "u-bob", "demo");
        assertTrue(status.isRequestSuccess());
        // The unwrapped status reports "u-bob" as not online.
        assertFalse(new JSONObject(JsonFieldParser.extractResult(status.result)).getBoolean("online"));
    }

    @Test
    public void aRefusedVerifyIsStillAnsweredWithNoSettings() {
        session.loginAlice();
        // The reference starts non-null so await can tell the null answer apart from no answer;
        // fetchUserInfo answers a refused verify with null.
        AtomicReference<Object> answer = new AtomicReference<>("no answer");
        UserManager.getInstance().fetchUserInfo(session.context, "u-bob", "demo", "1111", answer::set);
        await(() -> null == answer.get());
    }

    @Test
    public void theCustomizationsAreRefreshedAtMostEveryFiveMinutes() {
        session.loginAlice();
        // Success adds 1 and failure adds 100, so the count shows both how many answers came and
        // whether any failed.
        AtomicInteger calls = new AtomicInteger();
        ApiSuccessCallback callback = new ApiSuccessCallback() {
            @Override
            public void onSuccess() {
                calls.incrementAndGet();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                calls.addAndGet(100);
            }
        };
        UserManager.getInstance().refreshCustomizations(session.context, callback);
        await(() -> 0 != calls.get());
        assertEquals(1, calls.get());
        // getCustomizations is called directly, outside the refresh interval check; its raw result
        // includes the theme.
        ApiResponse direct = api.getCustomizations(session.context);
        assertTrue(direct.result.contains("\"theme\":\"blue\""));

        // within five minutes of the last refresh nothing is asked
        UserManager.getInstance().refreshCustomizations(session.context, callback);
        // Checked right after the call returns, without await: the skipped refresh has called
        // neither callback method, so the count is still 1.
        assertEquals(1, calls.get());
    }
}
