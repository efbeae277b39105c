/*
 * Tests AccessTicketFetcher, which gets a temporary API token and an access ticket for the
 * logged-in account through callbacks. Each test starts its requests and waits with await until
 * every callback has stored a value, then checks those values. A logged-in account gets a token
 * that works and a ticket. With no login the token request fails and the ticket is empty, and a
 * ticket for an organisation the account does not belong to also comes back empty. ticketCallback
 * records "failed" plus the code on failure, so an empty ticket cannot be mistaken for a failure.
 */
package com.selnotro.atwork.api.sdk.cordova;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.infrastructure.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccessTicketFetcherTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theTemporaryTokenOpensTheApiAndTheTicketIsIssued() {
        session.loginAlice();
        AccessTicketFetcher fetcher = new AccessTicketFetcher(session.context);
        AtomicReference<String> temporary = new AtomicReference<>();
        AtomicReference<String> ticket = new AtomicReference<>();
        fetcher.requestTemporaryToken(new AccessTicketFetcher.TokenCallback() {
            @Override
            public void onTokenReceived(String temporaryToken) {
                temporary.set(temporaryToken);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                temporary.set("failed " + errorCode);
            }
        });
        // Both requests are started before any waiting, so they run side by side and one await
        // covers both.
        fetcher.requestTicket(new AccessTicketFetcher.TicketCallback() {
            @Override
            public void onTicketReceived(String t) {
                ticket.set(t);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ticket.set("failed " + errorCode);
            }
        });
        await(() -> null != temporary.get() && null != ticket.get());

        assertTrue(temporary.get(), temporary.get().startsWith("at-"));
        // The temporary token fills the current-user URL, and an answer naming u-alice shows it
        // opens the API for the logged-in account.
        ApiResponse current = HttpClient.getInstance().get(String.format(ApiEndpoints.getInstance().getCurrentUserUrl(), temporary.get()));
        assertTrue(current.result.contains("\"u-alice\""));
        assertTrue(ticket.get(), ticket.get().startsWith("ticket-"));
    }

    @Test
    public void withoutALoginTheTokenFailsAndTheTicketIsEmpty() {
        AccessTicketFetcher fetcher = new AccessTicketFetcher(session.context);
        // 0 marks that no callback has fired yet; onTokenReceived stores 1, so an unexpected
        // success also ends the wait and then fails the -1 check.
        AtomicInteger failCode = new AtomicInteger(0);
        AtomicReference<String> ticket = new AtomicReference<>();
        fetcher.requestTemporaryToken(new AccessTicketFetcher.TokenCallback() {
            @Override
            public void onTokenReceived(String temporaryToken) {
                failCode.set(1);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                failCode.set(errorCode);
            }
        });
        fetcher.requestTicket(ticketCallback(ticket));
        await(() -> 0 != failCode.get() && null != ticket.get());
        // With no saved login the token request calls fail with -1, while the ticket request
        // succeeds with an empty ticket instead of failing.
        assertEquals(-1, failCode.get());
        assertEquals("", ticket.get());
    }

    @Test
    public void aTicketForAnOrganisationOfWhichTheUserIsNoEmployeeIsEmpty() {
        session.loginAlice();
        AtomicReference<String> own = new AtomicReference<>();
        AtomicReference<String> foreign = new AtomicReference<>();
        AtomicReference<String> fromApp = new AtomicReference<>();
        AccessTicketFetcher fetcher = new AccessTicketFetcher(session.context);
        fetcher.requestTicketForOrg("demo-org", ticketCallback(own));
        fetcher.requestTicketForOrg("other-org", ticketCallback(foreign));
        // requestTicket reads the organisation from the static BaseApplication.sOrgId, so setting
        // it to other-org makes the plain request come back empty, just as the explicit request
        // for other-org does.
        BaseApplication.sOrgId = "other-org";
        try {
            fetcher.requestTicket(ticketCallback(fromApp));
            await(() -> null != own.get() && null != foreign.get() && null != fromApp.get());
        } finally {
            // sOrgId is static, so it is cleared even if await throws, keeping it out of later
            // tests.
            BaseApplication.sOrgId = null;
        }
        assertFalse(own.get().isEmpty());
        assertEquals("", foreign.get());
        assertEquals("", fromApp.get());
        assertNotNull(own.get());
    }

    private static AccessTicketFetcher.TicketCallback ticketCallback(AtomicReference<String> into) {
        return new AccessTicketFetcher.TicketCallback() {
            @Override
            public void onTicketReceived(String ticket) {
                into.set(ticket);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // The "failed " text plus the code cannot equal the empty string that a refused
                // organisation gets.
                into.set("failed " + errorCode);
            }
        };
    }
}
