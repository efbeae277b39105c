/*
 * Exercises MessageApi for the paged history of an app, for fetching and confirming an emergency
 * message, and for keeping URL operations. The confirm test needs three logins in order: a message
 * sent through BingApi by the first user supplies the bing_id used as delivery id, the recipient
 * confirms it and fetches it back with its confirmations, and a third user gets 404 for the same
 * id. Every call is synchronous, and answers are read either from resultResponse or from
 * ApiResponse.result unwrapped with JsonFieldParser.extractResult.
 */
package com.selnotro.atwork.api.sdk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingContent;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.message.model.EmergencyMessageConfirmRequest;
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryParams;
import com.selnotro.atwork.api.sdk.message.model.QueryMessageHistoryResponse;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theHistoryOfAnAppIsPaged() {
        session.loginAlice();
        // The result reports the app's total of 3 messages but holds a single one, so the two
        // numeric arguments limit this page to one entry; that entry is expected to be "news-2".
        ApiResponse response = MessageApi.queryMessageHistory(session.context, new MessageHistoryParams(1, 1, "demo-org", "app-news"));
        assertTrue(response.isRequestSuccess());
        QueryMessageHistoryResponse history = (QueryMessageHistoryResponse) response.resultResponse;
        assertEquals(3, history.getResult().getTotal());
        assertEquals(1, history.getResult().getMessages().size());
        assertEquals("news-2", history.getResult().getMessages().get(0).getAsJsonObject().get("delivery_id").getAsString());
    }

    @Test
    public void aMessageIsFetchedConfirmedAndItsConfirmationComesBackWithIt() throws Exception {
        session.loginAlice();
        BingContent content = new BingContent();
        content.content = "fire drill";
        ApiResponse sent = BingApi.sendBingBody(session.context, BingRequest.create().setType("TEXT").setFrom("u-alice")
                .setToType("USER").setTo("u-bob").setBody(content));
        // The send response wraps the created message; extractResult unwraps it so that its
        // bing_id can serve as the delivery id below.
        String messageId = new JSONObject(JsonFieldParser.extractResult(sent.result)).getString("bing_id");

        // Changing the login changes the token that later calls carry, so the confirm and fetch
        // below act as the recipient.
        session.loginBob();
        ApiResponse confirm = MessageApi.confirmEmergencyMessage(session.context, EmergencyMessageConfirmRequest.newRequest()
                .setDeliveryId(messageId).setFrom("u-bob").setOrgId("demo-org").setType(EmergencyMessageConfirmRequest.Type.SERVE));
        assertTrue(confirm.isRequestSuccess());
        ApiResponse fetched = MessageApi.fetchMessage(session.context, messageId);
        assertTrue(fetched.isRequestSuccess());
        JSONObject message = new JSONObject(JsonFieldParser.extractResult(fetched.result));
        assertEquals("u-alice", message.getString("from"));
        // emergency_confirms maps each confirming user id to its confirm type, here SERVE as set
        // on the request.
        assertEquals("SERVE", message.getJSONObject("emergency_confirms").getString("u-bob"));

        session.loginCarol();
        // For a user who neither sent nor received the message, it is reported as not found (404)
        // rather than forbidden.
        assertEquals(404, MessageApi.fetchMessage(session.context, messageId).statusCode);
    }

    @Test
    public void anUrlOperationIsKeptAndOneWithoutUrlIsRefused() {
        session.loginAlice();
        assertTrue(MessageApi.sendUrlOperation(session.context, "https://intranet.example/page").isRequestSuccess());
        assertEquals("https://intranet.example/page", session.standIns.store.urlOperations.get(0).get("url").getAsString());
        // A null URL is refused with 400; the check on index 0 above relies on the store's URL
        // list being empty when this test starts.
        assertEquals(400, MessageApi.sendUrlOperation(session.context, null).statusCode);
    }
}
