/*
 * Checks three feedback paths: FeedbackSender.submitFeedback reporting through a callback,
 * UserApi.submitFeedback with a raw JSON body, and FeedbackSender.sendFeedbackByClient with no
 * callback. The store's feedback list records the entries in arrival order, and the two
 * asynchronous paths are awaited by polling an atomic or the list size. The second test covers
 * refusals: before login the callback gets -1, blank text gets 400, and nothing is stored.
 */
package com.selnotro.atwork.api.sdk.request;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.user.UserApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackSenderTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Maps the callback onto one AtomicInteger: 1 means success and a failure stores its error
     * code, so 0 means no answer yet.
     */
    private static FeedbackSender.FeedbackCallback into(AtomicInteger result) {
        return new FeedbackSender.FeedbackCallback() {
            @Override
            public void onFeedbackSuccess() {
                result.set(1);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                result.set(errorCode);
            }
        };
    }

    @Test
    public void feedbackIsKeptFromTheUserTheApiAndTheClient() {
        session.loginAlice();
        AtomicInteger result = new AtomicInteger();
        // The text is padded with spaces; the stored entry below is trimmed and its name field
        // holds the login name.
        FeedbackSender.submitFeedback(session.context, "  the app is slow  ", "2.1.0", into(result));
        await(() -> 0 != result.get());
        assertEquals(1, result.get());
        assertTrue(UserApi.getInstance().submitFeedback(session.context, "{\"feedback\":\"more themes\"}").isRequestSuccess());
        // This path has no callback, so its completion is seen only by waiting for the list to
        // hold all three entries.
        FeedbackSender.sendFeedbackByClient(session.context, "cannot log in", "2.1.0", "alice");

        List<JsonObject> kept = session.standIns.store.feedbacks;
        await(() -> 3 == kept.size());
        // Entries arrive in call order: the callback path, then the direct API call stored with
        // the user id, then the client path stored with the client id given as last argument.
        assertEquals("the app is slow", kept.get(0).get("feedback").getAsString());
        assertEquals("alice", kept.get(0).get("name").getAsString());
        assertEquals("u-alice", kept.get(1).get("user_id").getAsString());
        assertEquals("alice", kept.get(2).get("client_id").getAsString());
    }

    @Test
    public void emptyFeedbackOrFeedbackWithoutATokenIsRefused() {
        AtomicInteger noToken = new AtomicInteger();
        // Sent before any login, so no token is available; the callback reports -1 rather than an
        // HTTP status.
        FeedbackSender.submitFeedback(session.context, "hello", "2.1.0", into(noToken));
        session.loginAlice();
        AtomicInteger empty = new AtomicInteger();
        // Text of only spaces counts as empty and is refused with 400.
        FeedbackSender.submitFeedback(session.context, "   ", "2.1.0", into(empty));
        await(() -> 0 != noToken.get() && 0 != empty.get());
        assertEquals(-1, noToken.get());
        assertEquals(400, empty.get());
        assertTrue(session.standIns.store.feedbacks.isEmpty());
    }
}
