package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velbevan.threads.AppExecutors;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.config.ApiUrlConfig;
import com.selnotro.atwork.api.sdk.net.RequestDeduplicator;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class ImageLoaderHelper {
    private static final String TAG = "ab";

    /**
     * Assigned when the class loads and assigned again in init before the configuration is
     * applied.
     */
    private static ImageLoader imageLoader = ImageLoader.awS();

    /**
     * maxMemory() returns a long; it is capped at Integer.MAX_VALUE before the cast to int, so a
     * heap of 2 GiB or more does not wrap to a negative size. The memory cache gets a seventh of
     * it: a 256 MiB limit gives 268,435,456 / 7 = 38,347,922 bytes, about 36.6 MiB.
     */
    static final int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    /**
     * The same value is handed to the builder in init as well as to the memory cache object below.
     */
    private static final int memoryCacheSize = ImageLoaderHelper.maxMemory / 7;
    private static final com.nostra13.universalimageloader.a.b.a.b memoryCache = new com.nostra13.universalimageloader.a.b.a.b(memoryCacheSize);

    /**
     * Null until init calls initDiskCache.
     */
    private static com.selnotro.atwork.utils.img.ImageDiskCache diskCache;
    /**
     * One generator is passed to the disk cache and also used by toFileName.
     */
    private static Md5KeyGenerator fileNameGenerator = new ImageLoaderHelper.Md5KeyGenerator();


    /**
     * initDiskCache must run first because the builder receives diskCache. The cache directories
     * come from the login user name at the time of the call, so the disk cache belongs to
     * whichever user is logged in when init runs.
     */
    public static void init(Context context) {
        initDiskCache(context);

        ImageLoaderConfiguration.Builder builder =
                new ImageLoaderConfiguration.Builder(context);

        builder
                .jD(5)
                .a(memoryCache)
                .jE(memoryCacheSize)
                .jF(50 * 1024 * 1024)
                .a(diskCache)
                .awX()
                .a(new com.selnotro.atwork.utils.img.MediaImageDownloader(context))
                .b(AppExecutors.getExecutor())
        ;

        ImageLoaderConfiguration config = builder.awY();

        imageLoader = ImageLoader.awS();
        // When awT() returns true the current loader is destroyed before the new configuration is
        // passed to it.
        if (imageLoader.awT()) {
            imageLoader.destroy();
        }
        imageLoader.a(config);
    }

    /**
     * The main and reserve directories are both derived from the same user name; the age argument
     * is 30 × 24 × 3600 = 2,592,000.
     */
    private static void initDiskCache(Context context) {
        File cacheDir = new File(FileUtils.getInstance().getImageCachePath(LoginUserInfo.getInstance().getLoginUserUserName(context)));
        File reserveCacheDir = new File(FileUtils.getInstance().getImageReserveCachePath(LoginUserInfo.getInstance().getLoginUserUserName(context)));

        // 默认缓存时间是30天
        diskCache = new com.selnotro.atwork.utils.img.ImageDiskCache(cacheDir, reserveCacheDir, fileNameGenerator, 30L * 24 * 3600);
    }

    public static void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions imageOptions) {
        displayImage(imageUrl, imageView, imageOptions, null);
    }

    @SuppressLint("StaticFieldLeak")
    public static void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions imageOptions, ImageLoadListener imageLoadListener) {
        // An empty URL, or an http URL that RequestDeduplicator does not report as new, gets the
        // options' drawable and returns without calling the listener. URLs not starting with http
        // skip the deduplicator.
        if (StringUtils.isEmpty(imageUrl) || ( imageUrl.startsWith("http") && !RequestDeduplicator.INSTANCE.isNewRequest(imageUrl) ) ) {
            imageView.setImageDrawable(imageOptions.c(imageView.getResources()));
            return;
        }

        String fixUrl = normalizeUrl(imageUrl);
        if(fixUrl.startsWith("file://")) {
            // A fresh UUID per call marks the newest path lookup on this view. A later call on the
            // same view replaces it, or clears it in the else branch, so onPathLoaded drops the
            // older result.
            final String tag = UUID.randomUUID().toString();
            imageView.setTag(R.id.key_image_path_loading, tag);
            new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return loadPath();
                }

                @Override
                protected void onPostExecute(String filePath) {
                    onPathLoaded(filePath);
                }

                protected String loadPath(Void... params) {
                    return CacheDownloader.getInstance().resolvePath(imageUrl, false);
                }

                protected void onPathLoaded(String filePath) {
                    if(tag.equals(imageView.getTag(R.id.key_image_path_loading))) {
                        displayImageWithLoader(imageView, "file://" + filePath, imageOptions, imageLoadListener);
                    }
                }
            }.executeOnExecutor(AppExecutors.getExecutor());

        } else {
            // Clearing the key cancels, in effect, any file lookup still pending for this view.
            imageView.setTag(R.id.key_image_path_loading, null);
            displayImageWithLoader(imageView, fixUrl, imageOptions, imageLoadListener);
        }
    }

    public static void displayImageWithLoader(ImageView imageView, String imageUrl, DisplayImageOptions imageOptions, ImageLoadListener imageLoadListener) {
        // Only the failure override (the one taking a FailReason) and the completion override (the
        // one taking a Bitmap) reach the listener; the other two are empty, and a null listener is
        // allowed.
        imageLoader.a(imageUrl, imageView, imageOptions, new com.nostra13.universalimageloader.core.d.a_2() {
            @Override
            public void a(String imageUri, View view, FailReason failReason) {
                if(null != imageLoadListener) {
                    imageLoadListener.onLoadingFailed();
                }
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if(null != imageLoadListener) {
                    imageLoadListener.onLoadingComplete(loadedImage);
                }
            }

            @Override
            public void d(String imageUri, View view) {

            }

            @Override
            public void c(String imageUri, View view) {

            }
        });
    }

    public static Bitmap loadBitmap(String imageUrl) {
        String fixUri = normalizeUrl(imageUrl);
        return imageLoader.mM(fixUri);
    }

    public static Bitmap loadBitmap(String imageUrl, DisplayImageOptions imageOptions) {
        String fixUri = normalizeUrl(imageUrl);
        return imageLoader.a(fixUri, imageOptions);
    }

    /**
     * True only when the view's key_imageId_loaded tag equals the string setMediaIdTag builds for
     * this id; an empty mediaId is always false.
     */
    public static boolean isMediaIdLoaded(ImageView imageView, String mediaId) {
        if(StringUtils.isEmpty(mediaId)) {
            return false;
        }

        if(("mediaId://" + mediaId).equals(imageView.getTag(R.id.key_imageId_loaded))) {
            return true;
        }

        return false;
    }

    public static void setMediaIdTag(@NonNull ImageView imageView, @NonNull String mediaId) {
        // The tag uses its own key, so it does not clash with the view's own tag or with
        // the one that displayImage sets for local files.
        imageView.setTag(R.id.key_imageId_loaded, "mediaId://" + mediaId);
    }

    public static void clearMediaIdTag(@NonNull ImageView imageView) {
        imageView.setTag(R.id.key_imageId_loaded, null);
    }

    /**
     * 加载 mediaId 对应的图片
     */
    public static void displayMedia(String mediaId, ImageView imageView, DisplayImageOptions imageOptions) {
        displayMedia(mediaId, imageView, imageOptions, null);
    }

    public static void displayMedia(String mediaId, final ImageView imageView, DisplayImageOptions imageOptions, final ImageLoadListener imageLoadListener) {
        // An empty id shows the options' drawable and clears the media tag so isMediaIdLoaded
        // returns false.
        if(StringUtils.isEmpty(mediaId)) {
            imageView.setImageDrawable(imageOptions.c(imageView.getResources()));
            clearMediaIdTag(imageView);
            return;
        }

        final String url = appendAccessToken(mediaId);

        // The tag is updated only when the load ends, set on success and cleared on failure,
        // before the caller's listener runs. Until then the view keeps its previous id, and when
        // displayImage returns early without a callback the tag is left as it was.
        ImageLoaderHelper.displayImage(url, imageView, imageOptions, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                setMediaIdTag(imageView, mediaId);
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingComplete(bitmap);
                }
            }

            @Override
            public void onLoadingFailed() {
                clearMediaIdTag(imageView);
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingFailed();
                }
            }
        });
    }

    public static String appendAccessToken(final String src) {
        // Without login info the input is returned unchanged; otherwise an empty src gives "" and
        // any other src is formatted with the access token into the media URL format.
        if (null == LoginUserInfo.getInstance()) {
            return src;
        }

        return !TextUtils.isEmpty(src) ? String.format(ApiEndpoints.getInstance().getMediaUrlFormat(), src, LoginUserInfo.getInstance().getLoginUserAccessToken(AtworkApplication.baseContext)) : "";
    }

    /**
     * URLs starting with http are loaded as given; anything else is treated as relative to the API
     * base URL. The argument must not be null.
     */
    public static void displayAuto(String badPracticeUrl, ImageView imageView, DisplayImageOptions imageOptions, ImageLoadListener imageLoadListener) {
        if( badPracticeUrl.startsWith("http") ) {
            displayImage(badPracticeUrl, imageView, imageOptions, imageLoadListener);

        } else {
            displayRemote(badPracticeUrl, imageView, imageOptions, imageLoadListener);
        }
    }

    public static void displayRemote(String relativeUrl, ImageView imageView, DisplayImageOptions imageOptions, ImageLoadListener imageLoadListener) {
        // Plain concatenation with no separator added, so the relative part must supply any slash
        // the base URL lacks.
        final String url = new StringBuffer().append(ApiUrlConfig.getInstance().getBaseUrl()).append(relativeUrl).toString();
        displayImage(url, imageView, imageOptions, imageLoadListener);
    }

    /**
     * Loads with no view; the listener is the only way to receive the result.
     */
    public static void displayRemoteWithOptions(String relativeUrl, DisplayImageOptions imageOptions, ImageLoadListener imageLoadListener) {
        final String url = new StringBuffer().append(ApiUrlConfig.getInstance().getBaseUrl()).append(relativeUrl).toString();
        displayUrl(url, null, imageOptions, imageLoadListener);
    }

    public static void displayMediaWithToken(String src, DisplayImageOptions imageOptions, ImageLoadListener imageLoadListener) {
        // Returns without calling the listener when there is no login info; an empty src passes ""
        // on to displayUrl.
        if (null == LoginUserInfo.getInstance()) {
            return;
        }

        final String url = !TextUtils.isEmpty(src) ? String.format(ApiEndpoints.getInstance().getMediaUrlFormat(), src, LoginUserInfo.getInstance().getLoginUserAccessToken(AtworkApplication.baseContext)) : "";
        displayUrl(url, null, imageOptions, imageLoadListener);
    }

    public static void loadBitmapAsync(String url, ImageLoadListener imageLoadListener) {
        // The argument is treated as a media id and built into a tokenized URL; null options are
        // passed through.
        displayMediaWithToken(url, null, imageLoadListener);
    }

    /**
     * 不需要 imageView 时加载图片，本地路径先转换为 file:// 地址
     */
    @SuppressLint("StaticFieldLeak")
    public static void displayUrl(String url, com.nostra13.universalimageloader.core.assist.c imageAware, final DisplayImageOptions imageOptions, final ImageLoadListener imageLoadListener) {
        // Unlike displayImage there is no tag guard, so every resolved path is loaded and reported
        // to the listener.
        String fixUrl = normalizeUrl(url);
        if(fixUrl.startsWith("file://")) {
            new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return loadPath();
                }

                @Override
                protected void onPostExecute(String filePath) {
                    onPathLoaded(filePath);
                }

                protected String loadPath(Void... params) {
                    return CacheDownloader.getInstance().resolvePath(url, false);
                }

                protected void onPathLoaded(String filePath) {
                    displayInternal(imageAware, imageOptions, "file://" + filePath, imageLoadListener);
                }
            }.executeOnExecutor(AppExecutors.getExecutor());

        } else {
            displayInternal(imageAware, imageOptions, fixUrl, imageLoadListener);
        }
    }

    public static void displayInternal(com.nostra13.universalimageloader.core.assist.c imageAware,
                                       DisplayImageOptions imageOptions,
                                       String imageUrl,
                                       final ImageLoadListener imageLoadListener) {

        // Same listener forwarding as displayImageWithLoader, but aimed at the given imageAware,
        // which may be null.
        imageLoader.a(imageUrl, imageAware, imageOptions, new com.nostra13.universalimageloader.core.d.a_2() {
            @Override
            public void a(String imageUri, View view, FailReason failReason) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingFailed();
                }
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingComplete(loadedImage);
                }
            }

            @Override
            public void d(String imageUri, View view) {

            }

            @Override
            public void c(String imageUri, View view) {

            }
        });
    }

    /**
     * 不需 imageView 显示图片时，用于回调 bitmap
     */
    public static void preloadBitmap(String imageUrl, final ImageLoadListener imageLoadListener) {
        // The URL is not passed through normalizeUrl, so the caller must supply a full URI.
        imageLoader.a(imageUrl, new com.nostra13.universalimageloader.core.d.a_2() {
            @Override
            public void a(String imageUri, View view, FailReason failReason) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingFailed();
                }
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingComplete(loadedImage);
                }
            }

            @Override
            public void d(String imageUri, View view) {

            }

            @Override
            public void c(String imageUri, View view) {

            }
        });
    }

    /**
     * Both cache flags go straight to the builder. Every result decodes as RGB_565 at 2 bytes per
     * pixel rather than 4, so a 1000x1000 image takes about 2 MB, and uses IN_SAMPLE_INT scaling;
     * simple adds one more builder step constructed with 10.
     */
    public static DisplayImageOptions createOptions(boolean simple, boolean cacheInMemory, boolean cacheOnDisk) {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder.fl(cacheInMemory)
                .fm(cacheOnDisk)
                .fk(true)
                .a(Bitmap.Config.RGB_565)
                .a(ImageScaleType.IN_SAMPLE_INT);

        if (simple) {
            builder
                    .a(new com.nostra13.universalimageloader.core.b.b(10));
        }

        return builder.awR();
    }

    /**
     * 不在硬盘缓存
     */
    public static DisplayImageOptions createNoDiskCacheOptions() {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder.fl(true)
                .fm(false)
                .fk(true)
                .a(Bitmap.Config.RGB_565)
                .a(ImageScaleType.IN_SAMPLE_INT)
                .fn(true);

        return builder.awR();
    }

    public static DisplayImageOptions createAppIconOptions() {
        return createIconOptions(R.mipmap.default_app, R.mipmap.loading_icon_size);
    }

    public static DisplayImageOptions createOrgIconOptions() {
        return createIconOptions(R.mipmap.icon_org, R.mipmap.icon_org);
    }

    /**
     * no_photo fills two of the three resource slots and loading_chat_size the third;
     * ChatImageHelper.loadThumbnail uses these options.
     */
    public static DisplayImageOptions getImageOptions() {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(true)
                .fl(true)
                .jB(R.mipmap.no_photo)
                .jA(R.mipmap.loading_chat_size)
                .jC(R.mipmap.no_photo);

        return builder.awR();
    }

    public static DisplayImageOptions createDropboxOptions() {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(true)
                .fl(true)
                .jB(R.mipmap.no_dropbox_photo)
                .jA(R.mipmap.loading_chat_size)
                .jC(R.mipmap.no_dropbox_photo);

        return builder.awR();
    }

    /**
     * beeWorks 默认图标
     */
    public static DisplayImageOptions createBeeworksIconOptions() {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(true)
                .fl(true)
                .jB(R.mipmap.beeworks_default_icon)
                .jA(R.mipmap.beeworks_default_icon)
                .jC(R.mipmap.beeworks_default_icon);

        return builder.awR();
    }

    /**
     * about logo
     */
    public static DisplayImageOptions createAboutLogoOptions() {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(true)
                .fl(true)
                .jB(R.mipmap.about_workplus_logo)
                .jA(R.mipmap.about_workplus_logo)
                .jC(R.mipmap.about_workplus_logo);

        return builder.awR();
    }

    /**
     * beeWorks 默认图片
     */
    public static DisplayImageOptions createBeeworksImageOptions() {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(true)
                .fl(true)
                .jB(R.mipmap.beeworks_default_image)
                .jA(R.mipmap.beeworks_default_image)
                .jC(R.mipmap.beeworks_default_image);

        return builder.awR();
    }

    public static DisplayImageOptions createPhotoOptions() {
        return createIconOptions(R.mipmap.default_photo, -1);
    }

    public static DisplayImageOptions createSquareOptions(int placeholderResId) {
        return createIconOptions(placeholderResId, placeholderResId);
    }

    /**
     * -1 is a sentinel: a loadingResId of -1 passes null to e() instead of a resource, and a
     * defaultResId of -1 leaves the other two slots unset. createPhotoOptions passes -1 for
     * loading, while createSquareOptions uses one id for both.
     */
    public static DisplayImageOptions createIconOptions(int defaultResId, int loadingResId) {

        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder.fm(true)
                .fl(true);

        if (-1 == loadingResId) {
            builder.e(null);

        } else {
            builder.jA(loadingResId);
        }

        if (-1 != defaultResId) {
            builder.jB(defaultResId)
                    .jC(defaultResId);
        }

        builder.a(new com.nostra13.universalimageloader.core.b.b(360));

        return builder.awR();
    }

    public static DisplayImageOptions createRoundedOptions(int resId) {
        return createRoundedOptions(resId, resId);
    }

    /**
     * Handles -1 the same way as createIconOptions; the only difference is the final step is
     * constructed with 8 instead of 360.
     */
    public static DisplayImageOptions createRoundedOptions(int defaultId, int loadingId) {
        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder.fm(true)
                .fl(true);

        if (-1 == loadingId) {
            builder.e(null);

        } else {
            builder.jA(loadingId);
        }

        if (-1 != defaultId) {
            builder.jB(defaultId)
                    .jC(defaultId);
        }

        builder.a(new com.nostra13.universalimageloader.core.b.b(8));

        return builder.awR();
    }

    public static DisplayImageOptions createRoundPhotoOptions() {
        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder.fm(true)
                .fl(true)
                .jB(R.mipmap.round_default_photo)
                .e(null)
                .jC(R.mipmap.round_default_photo);

        builder.a(new com.nostra13.universalimageloader.core.b.b(360));

        return builder.awR();
    }

    public static DisplayImageOptions createCacheOptions() {
        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(true)
                .fl(true);

        return builder.awR();
    }

    public static DisplayImageOptions createNoCacheOptions() {
        DisplayImageOptions.Builder builder =
                new DisplayImageOptions.Builder();

        builder
                .fm(false)
                .fl(false);

        return builder.awR();
    }

    public static String normalizeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return url;
        }
        String fixUrl = url;
        if (!fixUrl.startsWith("http")
                && !fixUrl.startsWith("file:")
                && !fixUrl.startsWith("assets:")
                && !fixUrl.startsWith("drawable:")) {
            fixUrl = "file://" + fixUrl;
        }

        return fixUrl;
    }

    public static String toFileName(String imageUrl) {
        // Returns the same key the disk cache's generator produces for this URL.
        return fileNameGenerator.mQ(imageUrl);
    }

    /**
     * Callers should not assume a callback always comes, since displayImage's early return and
     * displayMediaWithToken's missing-login return call neither method.
     */
    public interface ImageLoadListener {
        void onLoadingComplete(Bitmap bitmap);

        void onLoadingFailed();
    }

    private static class Md5KeyGenerator implements com.nostra13.universalimageloader.a.a.b.a_2 {
        public Md5KeyGenerator() {
        }

        @Override
        public String mQ(String imageUrl) {
            // Drop the part from the last '=' on when that is the login token's value
            int index = imageUrl.lastIndexOf("=");
            // For example, "img?id=5&access_token=abc" and "img?id=5&access_token=xyz" both hash
            // "img?id=5&access_token", so they share one cache key. Any other URL is hashed whole.
            if (-1 != index && imageUrl.startsWith("access_token", index - "access_token".length())) {
                imageUrl = imageUrl.substring(0, index);
            }

            // getBytes uses the platform default charset, so non-ASCII URLs hash according to that
            // charset.
            byte[] md5 = computeMd5(imageUrl.getBytes());
            // The 16-byte digest is read as a signed two's-complement number and made
            // non-negative. Its magnitude is at most 2^127, so the base-36 text has at most 25
            // characters, and leading zeros are dropped, so lengths vary.
            BigInteger bi = new BigInteger(md5);
            return bi.abs().toString(36);
        }

        private byte[] computeMd5(byte[] data) {
            byte[] md5 = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data);
                md5 = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                com.nostra13.universalimageloader.b.c.e(e);
            }
            return md5;
        }
    }
}
