/*
 * Tests MediaTransferManager.transferMedia, which downloads a media id to a local path and reports
 * to a MediaCenterNetManager.DownloadListener. A successful transfer writes the 26-byte text to a
 * file under the cache directory, and the last progress value is 26.0. An unknown id fails with
 * the server's 404, leaves no file and reports no progress. Completion is detected by polling the
 * listener's result.
 */
package com.selnotro.atwork.api.sdk.request;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaTransferManagerTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Keeps the last progress value and the outcome: 1 on success, the error code on failure, 0
     * while pending.
     */
    private static class Listener implements MediaCenterNetManager.DownloadListener {
        final AtomicReference<Double> progress = new AtomicReference<>();
        final AtomicInteger result = new AtomicInteger();

        @Override
        public void onProgress(double done) {
            progress.set(done);
        }

        @Override
        public void onSuccess() {
            result.set(1);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg, boolean doRefreshView) {
            result.set(errorCode);
        }
    }

    @Test
    public void aMediaIsTransferredToTheLocalPathWithProgress() throws Exception {
        session.loginAlice();
        File local = new File(session.context.getCacheDir(), "transfer/hello.txt");
        Listener listener = new Listener();
        MediaTransferManager.getInstance().transferMedia(session.context, local.getPath(), "media-hello", listener, null);
        await(() -> 0 != listener.result.get());
        assertEquals(1, listener.result.get());
        // The final progress equals the file's length, since "Hello from the media store" is 26
        // characters, so the value counts bytes rather than a fraction.
        assertEquals(26.0, listener.progress.get(), 0);
        assertEquals("Hello from the media store", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnknownMediaFailsWithTheServersStatus() {
        session.loginAlice();
        File local = new File(session.context.getCacheDir(), "transfer/none.txt");
        Listener listener = new Listener();
        MediaTransferManager.getInstance().transferMedia(session.context, local.getPath(), "no-such-media", listener, null);
        await(() -> 0 != listener.result.get());
        assertEquals(404, listener.result.get());
        // On failure nothing is left at the local path and onProgress is never called, so progress
        // stays null.
        assertFalse(local.exists());
        assertTrue(null == listener.progress.get());
    }
}
