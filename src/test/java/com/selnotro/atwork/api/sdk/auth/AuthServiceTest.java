/*
 * Tests AuthService and AuthApi against the session rule's backend. AuthApi calls return
 * synchronously. AuthService reports through callbacks, which the Result collector records, and
 * await runs the main looper until the collector is done. The first test follows a fresh login:
 * token, endpoint login, then discussions and contacts. The others check the password check and
 * the failures that follow a refused or missing token.
 */
package com.selnotro.atwork.api.sdk.auth;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.discussion.DiscussionService;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthServiceTest {

    @Rule
    public StandInSession session = new StandInSession();

    /** Collects what an AuthService callback reports. */
    private static class Result<T> implements ResponseCallback<T>, AuthService.LoginCallback, AuthService.BooleanCallback {
        /**
         * Holds what a success reported: the data, true for a login, or the checked boolean. Null
         * means no success yet, so onSuccess(null) would leave done() false.
         */
        final AtomicReference<Object> value = new AtomicReference<>();
        /**
         * Integer.MIN_VALUE marks that no failure has come; a failure carrying that exact code
         * would not be noticed.
         */
        volatile int failCode = Integer.MIN_VALUE;

        @Override
        public void onSuccess(T data) {
            value.set(data);
        }

        @Override
        public void onLoggedIn() {
            value.set(true);
        }

        @Override
        public void onChecked(boolean authorized) {
            value.set(authorized);
        }

        @Override
        public void fail(int errorCode, String errorMsg) {
            failCode = errorCode;
        }

        /**
         * True once either a success or a failure arrived; if neither comes, await fails after its
         * time limit.
         */
        boolean done() {
            return null != value.get() || Integer.MIN_VALUE != failCode;
        }
    }

    @Test
    public void theLoginTokenOpensTheEndpointLoginAndTheFirstLoads() {
        ApiResponse tokenResponse = AuthApi.requestLoginToken(session.context, "alice", "alice-secret", null, null);
        assertTrue(tokenResponse.isRequestSuccess());
        LoginTokenResponseJSON token = (LoginTokenResponseJSON) tokenResponse.resultResponse;
        assertEquals("u-alice", token.mLoginToken.mUserId);
        // Alice has not logged in before, so the server flags her first login.
        assertTrue(token.mLoginToken.mIsFirstLogin);
        // The saved token is what the endpoint login below is sent with; without it the call fails
        // as in the last test.
        token.saveLoginToken(session.context);

        AuthService service = new AuthService(session.context);
        Result<Void> login = new Result<>();
        service.login(new LoginEndpointPostJson(), login);
        await(login::done);
        assertEquals(true, login.value.get());
        LoginUserInfo.EndPoint endPoint = LoginUserInfo.getInstance().getEndPoint(session.context);
        // A successful endpoint login leaves an endpoint id and a key seed in LoginUserInfo.
        assertNotNull(endPoint.endpointId);
        assertNotNull(endPoint.keySeed);

        User bob = new User();
        bob.mUserId = "u-bob";
        bob.mDomainId = "demo";
        bob.mName = "Bob";
        // Creates one discussion with Bob on the server, so the list loaded next has one more than
        // before.
        assertTrue(DiscussionService.getInstance().createDiscussion(session.context, null, Collections.singletonList(bob)).isRequestSuccess());

        Result<List<Discussion>> discussions = new Result<>();
        service.loadDiscussions(discussions);
        await(discussions::done);
        @SuppressWarnings("unchecked") List<Discussion> loaded = (List<Discussion>) discussions.value.get();
        // the seed's org group, then the one made here
        assertEquals(2, loaded.size());
        // Index 1 is the discussion just made, since the list's first entry is the organisation
        // group.
        assertEquals("Bob", loaded.get(1).mName);

        Result<ContactSyncResponse> contacts = new Result<>();
        service.loadContacts(contacts);
        await(contacts::done);
        List<String> contactIds = new ArrayList<>();
        for (com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncItemJson item : ((ContactSyncResponse) contacts.value.get()).mItems) {
            contactIds.add(item.mUser.mUserId);
        }
        // The assertion also fixes the order of the contacts, not only which ones come back.
        assertEquals(java.util.Arrays.asList("u-bob", "u-carol"), contactIds);
    }

    @Test
    public void theAuthorizationCheckTellsTheRightSecretFromAWrongOne() {
        session.loginAlice();
        AuthService service = new AuthService(session.context);

        Result<Void> right = new Result<>();
        service.checkAuthorization(session.context, "alice-secret", right);
        Result<Void> wrong = new Result<>();
        service.checkAuthorization(session.context, "bob-secret", wrong);
        // Both checks are started before waiting and each has its own collector, so a single await
        // covers both.
        await(() -> right.done() && wrong.done());

        assertEquals(true, right.value.get());
        // A wrong secret comes back as onChecked(false) through success, not through fail.
        assertEquals(false, wrong.value.get());
    }

    @Test
    public void aWrongPasswordGetsNoTokenAndCallsWithoutATokenFail() {
        ApiResponse refused = AuthApi.requestLoginToken(session.context, "alice", "bob-secret", null, null);
        assertFalse(refused.isRequestSuccess());
        assertEquals(401, refused.statusCode);
        // A refused login gives status 401 and no result object to save.
        assertNull(refused.resultResponse);

        // nobody logged in: the endpoint login and the first loads report the server's refusal
        AuthService service = new AuthService(session.context);
        Result<Void> login = new Result<>();
        service.login(new LoginEndpointPostJson(), login);
        Result<Void> check = new Result<>();
        service.checkAuthorization(session.context, "alice-secret", check);
        await(() -> login.done() && check.done());
        // With no token saved, both calls end in fail with code -1 instead of a success.
        assertEquals(-1, login.failCode);
        assertEquals(-1, check.failCode);
        // The failed endpoint login leaves no endpoint stored.
        assertNull(LoginUserInfo.getInstance().getEndPoint(session.context));
    }
}
