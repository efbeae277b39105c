package com.selnotro.atwork.api.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Test rule: starts the backend and IM stand-ins on free loopback ports for each test and points
 * the app's settings at them (AppConfig2.apiUrl, DOMAIN_ID, imHost, imPort), as the api setting
 * page and config.properties do. Logs users in through the app's own AuthApi.
 */
public class StandInSession extends ExternalResource {

    public StandIns standIns;

    public Context context;

    @Override
    protected void before() throws Throwable {
        standIns = StandIns.start();
        context = RuntimeEnvironment.getApplication();
        AppConfig2.apiUrl = standIns.backend.baseUrl();
        AppConfig2.DOMAIN_ID = "demo";
        AppConfig2.imHost = standIns.im.host();
        AppConfig2.imPort = standIns.im.port();
        LoginUserInfo.getInstance().clear(context);
        // static state of the app that a new process would not have: the last tap's time (the clocks start again), sent requests
        org.robolectric.util.ReflectionHelpers.setStaticField(com.selnotro.atwork.infrastructure.utils.ClickUtils.class, "sLastClickTime", -1L);
        com.selnotro.atwork.api.sdk.net.RequestDeduplicator.INSTANCE.clear();
    }

    @Override
    protected void after() {
        try {
            standIns.stop();
        } catch (Exception ignored) {
            // the ports close with the test
        }
    }

    /** Logs in as the login screen does: the token, then who is logged in. */
    public void login(String username, String password, String userId) {
        ApiResponse response = AuthApi.requestLoginToken(context, username, password, null, null);
        assertTrue("login of " + username + " failed: " + response.result, response.isRequestSuccess());
        ((LoginTokenResponseJSON) response.resultResponse).saveLoginToken(context);
        LoginUserInfo.getInstance().setLoginUserBasic(context, userId, "demo", username, username, username, "");
        LoginUserInfo.getInstance().setLoginUserPw(context, password);
    }

    public void loginAlice() {
        login("alice", "alice-secret", "u-alice");
    }

    public void loginBob() {
        login("bob", "bob-secret", "u-bob");
    }

    public void loginCarol() {
        login("carol", "carol-secret", "u-carol");
    }

    /** Runs the main looper (where AsyncTask results land) until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
