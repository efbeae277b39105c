/*
 * Checks that LogUploader.uploadLogs stores behavior logs under the id of the logged-in uploader,
 * and that a request sent before any login gets status 401 and stores nothing. Each test builds
 * its logs with the log helper and reads the stored JSON back from session.standIns.store.logs.
 */
package com.selnotro.atwork.api.sdk.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.logupload.request.LogUploadRequest;
import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogUploaderTest {

    /**
     * The StandInSession rule gives each test its context, its login methods and the store that
     * the assertions read.
     */
    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Builds a minimal behavior log with a fixed target id, so only id, type and begin time differ
     * between logs.
     */
    private static BehaviorLog log(String id, Type type, long begin) {
        BehaviorLog log = new BehaviorLog();
        log.mId = id;
        log.mType = type;
        log.beginTime = begin;
        log.targetId = "app-news";
        return log;
    }

    @Test
    public void uploadedLogsAreKeptWithTheirUploader() {
        session.loginAlice();
        LogUploadRequest request = LogUploadRequest.newBuilder()
                .setLogs(Arrays.asList(log("log-1", Type.CLIENT_VISIT, 10), log("log-2", Type.CLIENT_CLICK, 20))).build();
        // uploadLogs is synchronous, so the response is checked at once and the store can be read
        // right after it without await.
        assertTrue(LogUploader.uploadLogs(session.context, request).isRequestSuccess());

        // Stored logs keep the order they were given in, so index 1 is "log-2" with begin time 20;
        // the uploader field comes from the login, not from the log itself.
        assertEquals(2, session.standIns.store.logs.size());
        JsonObject second = session.standIns.store.logs.get(1);
        assertEquals("log-2", second.get("id").getAsString());
        assertEquals("CLIENT_CLICK", second.get("type").getAsString());
        assertEquals(20, second.get("begin_time").getAsLong());
        assertEquals("u-alice", second.get("uploader").getAsString());
    }

    @Test
    public void logsWithoutATokenAreRefused() {
        // No login comes before this request, so it carries no access token.
        LogUploadRequest request = LogUploadRequest.newBuilder().setLogs(Arrays.asList(log("log-1", Type.VISIT, 1))).build();
        assertEquals(401, LogUploader.uploadLogs(session.context, request).statusCode);
        assertTrue(session.standIns.store.logs.isEmpty());
    }
}
