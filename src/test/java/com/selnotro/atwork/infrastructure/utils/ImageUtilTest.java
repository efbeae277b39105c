/*
 * Exercises ImageUtil on a received image, from compression to stored files. A large photo is
 * compressed into a full image and a thumbnail within size limits, both are saved under a message
 * id, and both are read back. Images already within the limits pass through unchanged, and saved
 * files are scoped to the logged-in user. setUp points BaseApplication's static context at the
 * Robolectric application and logs in alice before each test.
 */
package com.selnotro.atwork.infrastructure.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BaseApplication.baseContext = context;
        loginAs("alice");
    }

    private void loginAs(String username) {
        // Each call replaces the singleton's login user, so a later loginAs changes whose files
        // ImageUtil finds, as the last test relies on.
        LoginUserInfo.getInstance().setLoginUserBasic(context, "id-" + username, "domain", null, username, username, "");
    }

    /** A photo-like PNG: smooth colours with a little grain, far above every size limit. */
    private static byte[] photoPng(int width, int height) {
        // A fixed seed gives the same pixels, and so the same compressed sizes, on every run.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each channel is a gradient plus up to 7 of noise; masking with 0xff makes a sum
                // above 255 wrap, for example 254 + 7 = 261 becomes 5.
                int r = (x * 255 / width + random.nextInt(8)) & 0xff;
                int g = (y * 255 / height + random.nextInt(8)) & 0xff;
                int b = ((x + y) * 127 / (width + height) + random.nextInt(8)) & 0xff;
                // Opaque ARGB: alpha 0xff in the top byte, then red, green and blue.
                pixels[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * With inJustDecodeBounds the decode fills only outWidth, outHeight and outMimeType, without
     * building a bitmap, so the checks below stay cheap.
     */
    private static BitmapFactory.Options bounds(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    @Test
    public void aReceivedImageIsCompressedSavedAndReloadedWithItsThumbnail() {
        byte[] original = photoPng(1600, 1200);
        // Guards the premise: the noisy 1600x1200 PNG must exceed the 500 KB limit, or the
        // compression path would not be exercised.
        assertTrue(original.length > 500 * 1024);

        byte[] full = ImageUtil.compressFullImage(original);
        byte[] thumbnail = ImageUtil.compressThumbnail(original);

        assertTrue("full image " + full.length, full.length <= 500 * 1024);
        // The full image keeps its 1600 px width and is re-encoded as JPEG to get under the limit.
        assertEquals(1600, bounds(full).outWidth);
        assertEquals("image/jpeg", bounds(full).outMimeType);
        assertTrue("thumbnail " + thumbnail.length, thumbnail.length <= 10 * 1024);
        // The thumbnail is bounded both in bytes (10 KB) and in area (80,000 pixels); for example
        // 326x245 = 79,870 fits, while 400x300 = 120,000 would not.
        assertTrue(bounds(thumbnail).outWidth * bounds(thumbnail).outHeight <= 80 * 1000);

        String originalPath = ImageUtil.saveOriginal(context, "d-1", full);
        String thumbnailPath = ImageUtil.saveThumbnail(context, "d-1", thumbnail);

        // The one id "d-1" must map to two distinct files, and the path getters must return
        // exactly the paths the saves returned.
        assertNotEquals(originalPath, thumbnailPath);
        assertEquals(originalPath, ImageUtil.getOriginalPath(context, "d-1"));
        assertEquals(thumbnailPath, ImageUtil.getThumbnailPath(context, "d-1"));
        assertArrayEquals(full, ImageUtil.loadOriginal(context, "d-1"));
        assertArrayEquals(thumbnail, ImageUtil.loadThumbnail(context, "d-1"));
    }

    @Test
    public void imagesWithinTheLimitAreKeptAsTheyAre() throws Exception {
        byte[] small = photoPng(40, 30);
        // assertSame: an image already small enough comes back as the very same array, not a
        // re-encoded copy.
        assertSame(small, ImageUtil.compressForChat(small));

        File file = new File(context.getCacheDir(), "small.png");
        Files.write(file.toPath(), small);
        // The file-path variant also returns a small image byte for byte.
        assertArrayEquals(small, ImageUtil.compressThumbnailFile(file.getPath()));
    }

    @Test
    public void savedImagesBelongToTheUserWhoSavedThem() {
        ImageUtil.saveOriginal(context, "d-2", new byte[]{1, 2, 3});
        // Saving only an original leaves no thumbnail, and an id that was never saved loads as
        // null rather than throwing.
        assertNull(ImageUtil.loadThumbnail(context, "d-2"));
        assertNull(ImageUtil.loadOriginal(context, "d-3"));

        loginAs("bob");
        // Once bob is logged in, alice's d-2 is not found, so storage is keyed by the login user.
        assertNull(ImageUtil.loadOriginal(context, "d-2"));
    }
}
