/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.c;
import com.nostra13.universalimageloader.core.d.a_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The image loader: shows images from URIs in views, through a memory cache, a disk cache and
 * the configured downloader, decoding off the main thread. One instance ("getInstance" is awS),
 * set up once with a configuration.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The URI each view waits for, so a late result for an older URI is dropped. */
    private final Map<View, String> viewUris = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private volatile ImageLoaderConfiguration configuration;

    protected ImageLoader() {
    }

    /** getInstance */
    public static ImageLoader awS() {
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** init: the first configuration wins until destroy. */
    public synchronized void a(ImageLoaderConfiguration config) {
        if (null == config) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (null == configuration) {
            // A second configuration is dropped silently here. The library logs a warning that
            // destroy must be called first.
            configuration = config;
        }
    }

    /** isInited */
    public boolean awT() {
        return null != configuration;
    }

    /** Drops the configuration and the memory cache; init must run again before loading. */
    public synchronized void destroy() {
        if (null != configuration) {
            // This stub clears the memory cache but leaves the executor running and the disk cache
            // open. The library's destroy stops its tasks and closes the disk cache.
            configuration.memoryCache.clear();
        }
        configuration = null;
        viewUris.clear();
    }

    /** displayImage into an ImageView. */
    public void a(String uri, ImageView imageView, DisplayImageOptions options, a_2 listener) {
        a(uri, new ImageViewAware(imageView), options, listener);
    }

    /** displayImage into a target, which may be null to only load. */
    public void a(final String uri, final c imageAware, DisplayImageOptions displayOptions, final a_2 listener) {
        final DisplayImageOptions options = null != displayOptions ? displayOptions : DisplayImageOptions.createSimple();
        // A null target is accepted and only loads the image. The library's displayImage throws
        // IllegalArgumentException for a null target, and its loadImage passes a view-less target
        // instead.
        final View view = null != imageAware ? imageAware.getWrappedView() : null;

        if (null != view) {
            if (TextUtils.isEmpty(uri)) {
                viewUris.remove(view);
            } else {
                viewUris.put(view, uri);
            }
        }

        if (null != listener) {
            listener.d(uri, view);
        }

        if (TextUtils.isEmpty(uri)) {
            if (null != imageAware) {
                imageAware.setImageDrawable(null != view ? options.c(view.getResources()) : null);
            }
            if (null != listener) {
                listener.a(uri, view, (Bitmap) null);
            }
            return;
        }

        final ImageLoaderConfiguration config = configuration;
        if (null == config) {
            // The library throws IllegalStateException when it is not initialized. This stub only
            // logs, shows the fail image and reports the failure to the listener.
            com.nostra13.universalimageloader.b.c.w("ImageLoader must be init with configuration before using");
            showFailImage(imageAware, options);
            if (null != listener) {
                listener.a(uri, view, new FailReason(FailReason.FailType.UNKNOWN,
                        new IllegalStateException("ImageLoader is not initialized")));
            }
            return;
        }

        if (options.isCacheInMemory()) {
            // The key is the URI alone, so each URI holds one bitmap whatever the view size. The
            // library's key also carries the target width and height.
            Bitmap cached = config.memoryCache.get(uri);
            if (null != cached && !cached.isRecycled()) {
                if (null != imageAware) {
                    options.getDisplayer().display(cached, imageAware);
                }
                if (null != listener) {
                    listener.a(uri, view, cached);
                }
                return;
            }
        }

        if (null != imageAware && null != view) {
            if (options.shouldShowImageOnLoading()) {
                imageAware.setImageDrawable(options.getImageOnLoading(view.getResources()));
            } else if (options.isResetViewBeforeLoading()) {
                imageAware.setImageDrawable(null);
            }
        }

        // Unknown sizes stay 0 here, which makes computeSampleSize return 1 and decode at full
        // size. The library falls back to the screen size.
        final int targetWidth = null != imageAware ? imageAware.getWidth() : 0;
        final int targetHeight = null != imageAware ? imageAware.getHeight() : 0;

        config.taskExecutor.execute(() -> {
            Bitmap bitmap = null;
            FailReason failReason = null;
            try {
                bitmap = loadBitmap(config, uri, options, targetWidth, targetHeight);
                if (null == bitmap) {
                    failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                }
            } catch (IOException e) {
                failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
            } catch (OutOfMemoryError e) {
                failReason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
            } catch (RuntimeException e) {
                failReason = new FailReason(FailReason.FailType.UNKNOWN, e);
            }

            final Bitmap loaded = bitmap;
            final FailReason reason = failReason;
            mainHandler.post(() -> deliver(uri, imageAware, view, options, listener, loaded, reason));
        });
    }

    /** loadImage: loads without a view, the bitmap goes to the listener. */
    public void a(String uri, a_2 listener) {
        a(uri, (c) null, null, listener);
    }

    /** loadImageSync with default options. */
    public Bitmap mM(String uri) {
        return a(uri, (DisplayImageOptions) null);
    }

    /** loadImageSync: loads on the calling thread; null when it fails. */
    public Bitmap a(String uri, DisplayImageOptions displayOptions) {
        ImageLoaderConfiguration config = configuration;
        // Without a configuration this returns null. The library's loadImageSync throws
        // IllegalStateException.
        if (null == config || TextUtils.isEmpty(uri)) {
            return null;
        }
        DisplayImageOptions options = null != displayOptions ? displayOptions : DisplayImageOptions.createSimple();
        if (options.isCacheInMemory()) {
            Bitmap cached = config.memoryCache.get(uri);
            if (null != cached && !cached.isRecycled()) {
                return cached;
            }
        }
        try {
            return loadBitmap(config, uri, options, 0, 0);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            com.nostra13.universalimageloader.b.c.e(e);
            return null;
        }
    }

    private void deliver(String uri, c imageAware, View view, DisplayImageOptions options, a_2 listener,
                         Bitmap bitmap, FailReason failReason) {
        if (null != view && !uri.equals(viewUris.get(view))) {
            // The view has been given another image meanwhile.
            if (null != listener) {
                listener.c(uri, view);
            }
            return;
        }

        if (null != bitmap) {
            if (null != imageAware && (null == view || null != imageAware.getWrappedView())) {
                options.getDisplayer().display(bitmap, imageAware);
            }
            if (null != listener) {
                listener.a(uri, view, bitmap);
            }
        } else {
            showFailImage(imageAware, options);
            if (null != listener) {
                listener.a(uri, view, failReason);
            }
        }
    }

    private void showFailImage(c imageAware, DisplayImageOptions options) {
        if (null == imageAware) {
            return;
        }
        View view = imageAware.getWrappedView();
        if (null == view) {
            return;
        }
        Drawable failImage = options.getImageOnFail(view.getResources());
        if (null != failImage) {
            imageAware.setImageDrawable(failImage);
        }
    }

    private Bitmap loadBitmap(ImageLoaderConfiguration config, String uri, DisplayImageOptions options,
                              int targetWidth, int targetHeight) throws IOException {
        DiskCache diskCache = config.diskCache;
        File file = null;

        if (options.isCacheOnDisk() && null != diskCache) {
            file = diskCache.get(uri);
            if (null == file && !uri.startsWith("file://")) {
                InputStream in = config.downloader.getStream(uri);
                try {
                    if (diskCache.save(uri, in)) {
                        file = diskCache.get(uri);
                    }
                } finally {
                    closeSilently(in);
                }
            }
        }

        if (null == file && uri.startsWith("file://")) {
            file = new File(uri.substring("file://".length()));
        }

        Bitmap bitmap;
        if (null != file && file.exists()) {
            bitmap = decodeFile(file, options, targetWidth, targetHeight);
            if (null != bitmap && options.isConsiderExifParams()) {
                bitmap = rotateByExif(bitmap, file);
            }
        } else {
            bitmap = decodeStream(config, uri, options, targetWidth, targetHeight);
        }

        if (null != bitmap && options.isCacheInMemory()) {
            config.memoryCache.put(uri, bitmap);
        }
        return bitmap;
    }

    private Bitmap decodeFile(File file, DisplayImageOptions options, int targetWidth, int targetHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.getBitmapConfig();
        decode.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, targetWidth, targetHeight,
                options.getImageScaleType());
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
    }

    private Bitmap decodeStream(ImageLoaderConfiguration config, String uri, DisplayImageOptions options,
                                int targetWidth, int targetHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = config.downloader.getStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            closeSilently(in);
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.getBitmapConfig();
        decode.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, targetWidth, targetHeight,
                options.getImageScaleType());
        in = config.downloader.getStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, decode);
        } finally {
            closeSilently(in);
        }
    }

    static int computeSampleSize(int srcWidth, int srcHeight, int targetWidth, int targetHeight,
                                 ImageScaleType scaleType) {
        if (srcWidth <= 0 || srcHeight <= 0 || targetWidth <= 0 || targetHeight <= 0
                || null == scaleType || ImageScaleType.NONE == scaleType) {
            return 1;
        }
        if (ImageScaleType.NONE_SAFE == scaleType) {
            int sample = 1;
            while (srcWidth / sample > 2048 || srcHeight / sample > 2048) {
                sample *= 2;
            }
            return sample;
        }
        if (ImageScaleType.IN_SAMPLE_POWER_OF_2 == scaleType) {
            int sample = 1;
            // Both sides must stay at least the target, which the library requires only for
            // cropping views. Example: 4000x3000 for 1000x500 halves twice, giving a sample of 4.
            while (srcWidth / (sample * 2) >= targetWidth && srcHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            return sample;
        }
        return Math.max(1, Math.min(srcWidth / targetWidth, srcHeight / targetHeight));
    }

    private Bitmap rotateByExif(Bitmap bitmap, File file) {
        int degrees;
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotations are handled, and mirrored orientations come back unturned.
            // The library also flips those.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void closeSilently(InputStream in) {
        if (null == in) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
