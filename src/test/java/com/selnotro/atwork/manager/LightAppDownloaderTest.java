/*
 * Checks the offline bundle download for a light app. downloadLightApp runs for an app with a
 * bundle id, the test waits for either callback, and then index.html is read from the path
 * OfflinePackageUtil gives for that app.
 */
package com.selnotro.atwork.manager;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Alice's offline light app "Calendar" is fetched from the backend as a bundle and unpacked where
 * the web view opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LightAppDownloaderTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theBundleIsDownloadedAndUnpacked() throws Exception {
        session.loginAlice();
        LightApp calendar = new LightApp();
        calendar.mAppId = "app-calendar";
        calendar.mBundleId = "bundle-calendar";
        // done[0] marks success and done[1] error; arrays let the anonymous callback set flags
        // that the test thread polls.
        boolean[] done = {false, false};
        LightAppDownloader.downloadLightApp(session.context, calendar, new LightAppDownloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[1] = true;
            }
        });
        // Either callback ends the wait, so an error fails at once on the assertion below instead
        // of timing out inside await.
        await(() -> done[0] || done[1]);

        assertTrue(done[0]);
        // The unpacked page must sit under the app's offline path and hold the bundle's content,
        // checked here by the word Calendar.
        File page = new File(OfflinePackageUtil.getOfflinePath(session.context, calendar), "index.html");
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("Calendar"));
    }
}
