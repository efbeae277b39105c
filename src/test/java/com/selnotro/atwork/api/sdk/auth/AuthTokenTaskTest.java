/*
 * Checks that AuthTokenTask fetches a token with the login id and password saved in LoginUserInfo,
 * from the token service the StandInSession rule's backend serves. The @Before step points
 * AppConfig2's token config at that backend. fetch() starts the asynchronous fetch and blocks
 * until its callback has delivered a value. Each test saves an account before fetching: a matching
 * password yields a token that the current-user API accepts, and a wrong one yields an empty
 * string rather than a failure.
 */
package com.selnotro.atwork.api.sdk.auth;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthTokenTaskTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Before
    public void pointTheTokenServiceAtTheStandIn() {
        // TOKEN_CONFIG_TOKEN_URL, as config.properties sets it
        Properties properties = new Properties();
        // JUnit applies the rule around @Before methods, so the session's backend is already
        // running and its base URL can be read here.
        properties.setProperty("TOKEN_CONFIG_TOKEN_URL", session.standIns.backend.baseUrl() + "token-service/token");
        AppConfig2.tokenConfig.loadProperties(properties);
    }

    private String fetch() {
        // The token arrives on a callback, so it is held in an AtomicReference; null means no
        // answer yet, which keeps that case apart from an empty-string answer.
        AtomicReference<String> token = new AtomicReference<>();
        AuthTokenTask.fetchToken(session.context, token::set);
        await(() -> null != token.get());
        return token.get();
    }

    @Test
    public void theThirdPartyTokenIsIssuedForTheSavedAccountAndOpensTheApi() {
        LoginUserInfo.getInstance().setLoginUserBasic(session.context, "u-bob", "demo", "bob", "bob", "Bob", "");
        LoginUserInfo.getInstance().setLoginUserPw(session.context, "bob-secret");
        String token = fetch();
        assertTrue(token, token.startsWith("at-"));
        // The token fills the placeholder of the current-user URL, and a body naming u-bob shows
        // the token belongs to the saved account, not just that it has the expected prefix.
        String me = HttpClient.getInstance().get(String.format(ApiEndpoints.getInstance().getCurrentUserUrl(), token)).result;
        assertTrue(me, me.contains("\"u-bob\""));
    }

    @Test
    public void aWrongSavedPasswordGivesAnEmptyToken() {
        LoginUserInfo.getInstance().setLoginUserBasic(session.context, "u-bob", "demo", "bob", "bob", "Bob", "");
        LoginUserInfo.getInstance().setLoginUserPw(session.context, "alice-secret");
        // A wrong password still reaches the callback with a value, the empty string, so fetch()
        // returns it and does not wait for a failure.
        assertEquals("", fetch());
    }
}
