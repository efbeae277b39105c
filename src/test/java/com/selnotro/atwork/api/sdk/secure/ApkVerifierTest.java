/*
 * Checks ApkVerifier.verifyApk against the published builds in session.standIns.store.apks. Before
 * any build is published the call still succeeds with an empty list. Once a build whose MD5
 * matches the installed package file is added, the first verify info carries that build's version.
 */
package com.selnotro.atwork.api.sdk.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.secure.model.response.ApkVerifyInfoResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApkVerifierTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theInstalledApkIsFoundOnlyOnceItsMd5IsPublished() throws Exception {
        ApiResponse unknown = ApkVerifier.INSTANCE.verifyApk(session.context);
        assertTrue(unknown.isRequestSuccess());
        assertTrue(((ApkVerifyInfoResponse) unknown.resultResponse).getVerifyInfos().isEmpty());

        StringBuilder md5 = new StringBuilder();
        // Hashes the whole package file and writes each byte as two lowercase hex digits; the 0xff
        // mask keeps negative bytes from being sign-extended, and the entry added below uses this
        // lowercase form.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(session.context.getPackageCodePath())))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        JsonObject build = new JsonObject();
        build.addProperty("version", "2.0.0");
        build.addProperty("md5", md5.toString());
        // Adding to the store's list publishes the build without any API call.
        session.standIns.store.apks.add(build);

        ApiResponse published = ApkVerifier.INSTANCE.verifyApk(session.context);
        ApkVerifyInfoResponse.VerifyInfo info = ((ApkVerifyInfoResponse) published.resultResponse).getVerifyInfos().get(0);
        assertEquals("2.0.0", info.version);
    }
}
