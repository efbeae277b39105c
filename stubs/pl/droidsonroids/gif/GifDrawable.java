// Stands in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose decoder is native code:
// a plain stand-in showing the GIF's first frame, decoded by the platform.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super(null, decode(bytes));
    }

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(readFile(filePath)));
    }

    private static byte[] readFile(String filePath) throws IOException {
        return java.nio.file.Files.readAllBytes(new java.io.File(filePath).toPath());
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        Bitmap bitmap = null == bytes ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (null == bitmap) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    /** The frame at index (the stand-in has the first only), as the obfuscated build calls it. */
    public Bitmap lz(int index) {
        return getCurrentFrame();
    }

    /** The frame shown now, as the obfuscated build calls it. */
    public Bitmap aRp() {
        return getCurrentFrame();
    }

    public void recycle() {
        getBitmap().recycle();
    }

    /** A copy of the frame shown now. */
    public Bitmap getCurrentFrame() {
        return getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }
}
