/*
 * Checks the light-notice fetch against the session's backend in two ways. In the first, Bob sends
 * Alice a bing, then Alice fetches her notice through LightNoticeFetcher and sees a count of one.
 * In the second, a direct LightNoticeManager call with the ticket "not-a-ticket" ends in a 403
 * failure. Both tests give their callbacks atomics and block in await until a callback has written
 * one, because the results arrive asynchronously.
 */
package com.selnotro.atwork.api.sdk.util;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingContent;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.colleague.LightNoticeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightNoticeFetcherTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theNoticeIsFetchedWithAFreshTicketAndCountsWhatWaits() {
        // The bing is sent while Bob is logged in, so once Alice logs in it is something waiting
        // for her.
        session.loginBob();
        BingContent content = new BingContent();
        content.content = "ping";
        assertTrue(BingApi.sendBingBody(session.context, BingRequest.create().setType("TEXT").setFrom("u-bob")
                .setToType("USER").setTo("u-alice").setBody(content)).isRequestSuccess());

        // Switching to Alice makes the fetch below run with her session, so the single bing Bob
        // sent is what her notice counts.
        session.loginAlice();
        AtomicReference<LightNoticeData> notice = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        // the fetcher's first argument is the notice page's address, passed on to LightNoticeManager
        LightNoticeFetcher.fetchLightNotice(session.standIns.backend.baseUrl() + "light-notices", session.context,
                new LightNoticeFetcher.LightNoticeCallback() {
                    @Override
                    public void onSuccess(LightNoticeData lightNoticeData) {
                        notice.set(lightNoticeData);
                    }

                    @Override
                    public void fail() {
                        failed.set(true);
                    }
                });
        // Returns once either callback has run, so a failure also ends the wait instead of leaving
        // it to spin.
        await(() -> null != notice.get() || failed.get());
        assertEquals(LightNoticeData.TYPE_NUM, notice.get().tip.type);
        // The count comes back as the string "1", matching the one bing sent above.
        assertEquals("1", notice.get().tip.num);
    }

    @Test
    public void aWrongTicketIsRefused() {
        session.loginAlice();
        AtomicInteger failCode = new AtomicInteger();
        // Calls the manager directly with an explicit ticket, unlike the fetcher above, which
        // takes none.
        LightNoticeManager.getInstance().fetchLightNotice(session.context, session.standIns.backend.baseUrl() + "light-notices?page=1",
                "not-a-ticket", new LightNoticeManager.LightNoticeCallback() {
                    @Override
                    public void onLightNotice(LightNoticeData noticeData) {
                        // A success writes 1, which also ends the wait but then fails the 403
                        // check below.
                        failCode.set(1);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        failCode.set(errorCode);
                    }
                });
        // failCode starts at 0, so any callback ends the wait.
        await(() -> 0 != failCode.get());
        assertEquals(403, failCode.get());
    }
}
