/*
 * Exercises BingApi against the session backend. In the main flow one account sends a bing, and
 * the session switches login to the addressee, who fetches the bing offline and marks it handled;
 * the sender then sees the handling come back. sendBing is the shared sending step: it asserts
 * success and returns the new bing's id, so later calls can refer to it. The other tests cover
 * paging of offline messages by begin time, and the status codes returned for a forged sender, a
 * non-addressee, an unknown id and a mismatched token pair.
 */
package com.selnotro.atwork.api.sdk.bing;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingContent;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.bing.requestJson.HandleBingRequest;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BingApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Static, so it takes the session as an argument instead of reading the rule field.
     */
    static String sendBing(StandInSession session, String from, String toType, String to, String text) throws Exception {
        BingContent content = new BingContent();
        content.content = text;
        BingRequest request = BingRequest.create().setType("TEXT").setFrom(from).setFromDomain("demo")
                .setToType(toType).setTo(to).setToDomain("demo").setBody(content);
        ApiResponse response = BingApi.sendBingBody(session.context, request);
        assertTrue(response.result, response.isRequestSuccess());
        // extractResult pulls the result part out of the response body, and its bing_id is the id
        // that later shows up as deliveryId and that handleBing takes.
        return new JSONObject(JsonFieldParser.extractResult(response.result)).getString("bing_id");
    }

    @Test
    public void aSentBingReachesTheAddresseeOfflineAndItsHandlingComesBackToTheSender() throws Exception {
        session.loginAlice();
        String bingId = sendBing(session, "u-alice", "USER", "u-bob", "urgent: call me");

        // loginBob replaces the saved login, so the calls that follow are made as the addressee.
        session.loginBob();
        // Begin time -1 and limit 100 take the whole queue, and exactly one entry is expected
        // because only one bing was sent.
        OfflineMessageResult offline = BingApi.fetchOfflineMessages(session.context, -1, 100);
        assertTrue(offline.success);
        assertEquals(1, offline.offlineCount);
        BingPostMessage bing = (BingPostMessage) offline.postTypeMessages.get(0);
        assertEquals(bingId, bing.deliveryId);
        assertEquals("u-alice", bing.from);
        // identifyMap maps each sender id in the result to its display name.
        assertEquals("Alice", offline.identifyMap.get("u-alice"));

        AtomicReference<OfflineMessageResult> bings = new AtomicReference<>();
        // loadOfflineBingMessages reports through a callback, so the result is awaited before it
        // is read.
        BingApi.loadOfflineBingMessages(session.context, (result, timestamp) -> bings.set(result), -1);
        await(() -> null != bings.get());
        assertTrue(bings.get().success);
        assertEquals(bingId, bings.get().postTypeMessages.get(0).deliveryId);

        HandleBingRequest handle = HandleBingRequest.create().setOperation(HandleBingRequest.BingHandleType.COMPLETED)
                .setBingId(bingId).setBingDomainId("demo").setMyName("Bob");
        assertTrue(BingApi.handleBing(session.context, handle).isRequestSuccess());

        session.loginAlice();
        OfflineMessageResult aliceOffline = BingApi.fetchOfflineMessages(session.context, -1, 100);
        // her own bing, kept for her devices, then the bing's notice of Bob's confirm
        assertEquals(2, aliceOffline.postTypeMessages.size());
        assertEquals(bingId, aliceOffline.postTypeMessages.get(0).deliveryId);
        // The second entry is a notify message whose operation and operator come from the handle
        // request made as u-bob.
        BingNotifyMessage confirm = (BingNotifyMessage) aliceOffline.postTypeMessages.get(1);
        assertEquals(BingNotifyMessage.Operation.COMPLETED, confirm.mOperation);
        assertEquals("u-bob", confirm.mOperator);
    }

    @Test
    public void offlineMessagesArePagedFromTheBeginTime() throws Exception {
        session.loginAlice();
        sendBing(session, "u-alice", "USER", "u-bob", "first");
        // The pause puts the first bing's delivery time strictly before the other two, so a begin
        // time one past it leaves out only the first; the second and third are sent without a
        // pause and are both expected.
        Thread.sleep(5);
        sendBing(session, "u-alice", "USER", "u-bob", "second");
        sendBing(session, "u-alice", "USER", "u-bob", "third");

        session.loginBob();
        // A limit of 1 returns a single message although three are queued, and the later assertion
        // shows it is the earliest.
        OfflineMessageResult firstPage = BingApi.fetchOfflineMessages(session.context, -1, 1);
        assertEquals(1, firstPage.offlineCount);
        PostTypeMessage first = firstPage.postTypeMessages.get(0);
        // Adding 1 starts the next page just after the message already seen, so it is not fetched
        // twice.
        OfflineMessageResult rest = BingApi.fetchOfflineMessages(session.context, first.deliveryTime + 1, 100);
        assertEquals(2, rest.offlineCount);
        for (PostTypeMessage message : rest.postTypeMessages) {
            assertTrue(message.deliveryTime > first.deliveryTime);
        }
    }

    @Test
    public void bingsAreRefusedForUnknownBingsStrangersAndOtherSenders() throws Exception {
        session.loginAlice();
        String bingId = sendBing(session, "u-alice", "USER", "u-bob", "only for bob");

        // a bing in someone else's name
        BingContent content = new BingContent();
        content.content = "fake";
        ApiResponse forged = BingApi.sendBingBody(session.context,
                BingRequest.create().setType("TEXT").setFrom("u-carol").setToType("USER").setTo("u-bob").setBody(content));
        // The sender field says u-carol while u-alice is logged in, so the backend refuses the
        // bing with 403.
        assertEquals(403, forged.statusCode);

        session.loginCarol();
        ApiResponse stranger = BingApi.handleBing(session.context,
                HandleBingRequest.create().setOperation(HandleBingRequest.BingHandleType.COMPLETED).setBingId(bingId));
        // u-carol is neither sender nor addressee of this bing, so handling it gives 403, while an
        // id the backend does not know gives 404.
        assertEquals(403, stranger.statusCode);
        ApiResponse unknown = BingApi.handleBing(session.context,
                HandleBingRequest.create().setOperation(HandleBingRequest.BingHandleType.COMPLETED).setBingId("no-such-bing"));
        assertEquals(404, unknown.statusCode);
        assertFalse(unknown.isRequestSuccess());

        // carol's token does not open bob's bing store: the auth token must match the access token's
        session.loginBob();
        String bobsAccess = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(session.context);
        session.loginCarol();
        com.selnotro.atwork.infrastructure.model.user.LoginToken mixed = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginToken(session.context);
        mixed.mAccessToken = bobsAccess;
        // The edited token is saved back, so the next call reads the mixed pair from
        // LoginUserInfo.
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().setLoginToken(session.context, mixed);
        AtomicReference<OfflineMessageResult> bings = new AtomicReference<>();
        BingApi.loadOfflineBingMessages(session.context, (result, timestamp) -> bings.set(result), -1);
        await(() -> null != bings.get());
        // The refusal comes back through the callback as success false, with the raw response
        // attached rather than an exception.
        assertFalse(bings.get().success);
        assertNotNull(bings.get().response);
        assertEquals(403, bings.get().response.statusCode);
    }
}
