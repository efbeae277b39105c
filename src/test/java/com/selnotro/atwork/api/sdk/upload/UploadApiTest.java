/*
 * Tests UploadApi: downloading a stored media to a file, compressing it and downloading the copy,
 * reading its info, creating upload digests and expiring a media. The download helper fetches any
 * media id through MediaCenterHttpURLConnectionUtil with a URL from buildTokenUrl and returns the
 * file's text, so the compressed copy can be compared with the original content. After an expiry
 * time in the past the media gets 404 from both download and info, no file is written, and
 * RequestDeduplicator no longer treats its id as new.
 */
package com.selnotro.atwork.api.sdk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.RequestDeduplicator;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.api.sdk.upload.model.MediaDigest;
import com.selnotro.atwork.api.sdk.upload.model.MediaInfoResponseJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    private final UploadApi api = UploadApi.getInstance();

    /**
     * Writes to a file named after the media id in the cache directory, so two downloads of the
     * same id overwrite each other.
     */
    private String download(String mediaId) throws Exception {
        File target = new File(session.context.getCacheDir(), mediaId);
        ApiResponse response = MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(mediaId,
                api.buildTokenUrl(session.context, mediaId), null, target.getPath(), false);
        assertTrue(response.isNetSuccess());
        return new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aStoredMediaIsDownloadedCompressedAndDescribed() throws Exception {
        session.loginAlice();
        File folder = new File(session.context.getCacheDir(), "media");
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        folder.mkdirs();
        ApiResponse downloaded = api.downloadMedia(session.context, "media-hello", folder.getPath() + "/hello.txt",
                MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
        assertTrue(downloaded.isNetSuccess());
        assertEquals("Hello from the media store", new String(Files.readAllBytes(new File(folder, "hello.txt").toPath()), StandardCharsets.UTF_8));

        MediaCompressResponseJson.CompressResult compressed = ((MediaCompressResponseJson) api.compressMedia(session.context, "media-hello").resultResponse).compressResult;
        assertEquals("media-hello", compressed.originalMedia.mMediaId);
        // The compressed copy has its own media id, but for this text file its content matches the
        // original.
        assertEquals("Hello from the media store", download(compressed.media.mMediaId));

        MediaInfoResponseJson.MediaInfo info = ((MediaInfoResponseJson) api.queryMediaInfo(session.context, "media-hello", "ORIGINAL").resultResponse).mediaInfo;
        assertEquals("media-hello", info.mMediaId);
        // mSize is 26, the byte length of the stored text.
        assertEquals(26, info.mSize);
    }

    @Test
    public void theUploadDigestTellsWhereAnUploadStands() {
        session.loginAlice();
        // A new id starts a pending upload: the digest begins at offset 0, keeps the declared
        // 2048-byte size, is not completed, and the store already records the file name.
        MediaDigest.DigestInfo fresh = ((MediaDigest) api.createUploadDigest(session.context, "upload-1", "report.pdf", 2048, 0).resultResponse).digestResult;
        assertEquals("upload-1", fresh.mId);
        assertEquals(0, fresh.startOffset);
        assertEquals(2048, fresh.mFileSize);
        assertFalse(fresh.isCompleted);
        assertEquals("report.pdf", session.standIns.store.medias.get("upload-1").name);

        // For a media already stored in full, the digest is completed with startOffset equal to
        // its size, 26, so there is nothing left to send.
        MediaDigest.DigestInfo stored = ((MediaDigest) api.createUploadDigest(session.context, "media-hello", "hello.txt", 26, 0).resultResponse).digestResult;
        assertTrue(stored.isCompleted);
        assertEquals(26, stored.startOffset);
    }

    @Test
    public void anExpiredMediaIsGoneAndItsIdIsMarked() {
        session.loginAlice();
        // The expire time is one second in the past, so the media counts as expired at once.
        assertTrue(api.updateExpireTime(session.context, "media-hello", System.currentTimeMillis() - 1000).isRequestSuccess());
        File target = new File(session.context.getCacheDir(), "gone.txt");
        ApiResponse gone = api.downloadMedia(session.context, "media-hello", target.getPath(), MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
        assertEquals(404, gone.statusCode);
        assertFalse(target.exists());
        // After the 404, isNewRequest returns false for this id, so further requests for it count
        // as already seen.
        assertFalse(RequestDeduplicator.INSTANCE.isNewRequest("media-hello"));
        assertEquals(404, api.queryMediaInfo(session.context, "media-hello", "ORIGINAL").statusCode);
    }
}
