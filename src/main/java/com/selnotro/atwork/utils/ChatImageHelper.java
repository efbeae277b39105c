/*
 * Shows image chat messages in an ImageView and sizes the view to fit them. displayChatImage tags
 * the view with the message's deliveryId, tries a cached bitmap, and otherwise starts an
 * asynchronous load. Each load callback touches the view only if its tag still holds that
 * deliveryId, so a view reused for another message never gets a late image. Sizing prefers the
 * width and height stored in message.info and falls back to the bitmap's own size; both paths go
 * through resizeView. downloadOriginal fetches the full media in the background, stores a
 * thumbnail made from it and decodes that thumbnail for its callback.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velbevan.cache.CacheManager;
import com.velbevan.threads.AppExecutors;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.RequestDeduplicator;
import com.selnotro.atwork.api.sdk.upload.UploadApi;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;

public class ChatImageHelper {

    /**
     * Lower bound in pixels for each side of the view after scaling: 20 dp converted for the
     * device's density.
     */
    private static int minImageSize = DensityUtil.dip2px(AtworkApplication.baseContext, 20);
    /**
     * A third of the screen width, raised to at least 200 by the static block below; for example,
     * a 540 px wide screen gives 180, which becomes 200.
     */
    private static int thumbnailMaxSize = ScreenUtil.getScreenWidth(AtworkApplication.baseContext) / 3;
    static {
        // The static block runs after both field initializers because it follows them in the text,
        // so thumbnailMaxSize already holds the screen-based value here.
        if(200 > thumbnailMaxSize) {
            thumbnailMaxSize = 200;
        }
    }

    public static void displayChatImage(final ImageChatMessage message, final ImageView imageView) {
        Context context = imageView.getContext();
        // The tag is set before any load starts so every later callback can compare against it;
        // binding the view to another message replaces the tag and drops pending results for this
        // one.
        imageView.setTag(message.deliveryId);

        Bitmap bitmap = CacheManager.getInstance().getBitmap(context, message);

        if(null == bitmap) {
            if(!TextUtils.isEmpty(message.mediaId)) {
                // The result arrives later through the listener, so bitmap stays null here and the
                // block below leaves the view to that callback.
                loadThumbnail(context, imageView, message);

            } else if(!TextUtils.isEmpty(message.mediaId)) {
                loadChatImage(context, imageView, message);

            } else {
                // With no mediaId the placeholder is decoded synchronously and applied by the
                // block below.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_photo);
            }
        }

        if(isViewTagMatched(message, imageView) && null != bitmap) {
            imageView.setImageBitmap(bitmap);
            applyImageSize(message, bitmap, imageView);
        }
    }

    private static void loadChatImage(final Context context, final ImageView imageView, final ImageChatMessage message) {
        ChatImageHelper.downloadOriginal(context, message, new ChatImageCallback() {
            @Override
            public void onDownloaded(Bitmap bitmap) {
                if(null != bitmap && isViewTagMatched(message, imageView)) {
                    imageView.setImageBitmap(bitmap);
                    applyImageSize(message, bitmap, imageView);
                }
            }

            @Override
            public void onDownloadFailed() {
                if (!isViewTagMatched(message, imageView)) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_photo);
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private static void loadThumbnail(final Context context, final ImageView imageView, final ImageChatMessage message) {
        ImageLoaderHelper.displayMedia(message.mediaId,
                imageView,
                ImageLoaderHelper.getImageOptions(),
                new ImageLoaderHelper.ImageLoadListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                if (null != bitmap && isViewTagMatched(message, imageView)) {
                    imageView.setImageBitmap(bitmap);
                    applyImageSize(message, bitmap, imageView);
                }
            }

            @Override
            public void onLoadingFailed() {
                if (!isViewTagMatched(message, imageView)) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_photo);
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * True only when the view has a tag equal to this message's deliveryId; a view with no tag
     * never matches, so callbacks for it do nothing.
     */
    private static boolean isViewTagMatched(ChatPostMessage message, final ImageView imageView) {
        if(null != imageView.getTag() && imageView.getTag().equals(message.deliveryId)) {
            return true;

        } else {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void downloadOriginal(final Context context, final ImageChatMessage message, final ChatImageCallback callback) {
        new AsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadOriginal();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(null != bitmap) {
                    callback.onDownloaded(bitmap);

                } else {
                    callback.onDownloadFailed();
                }
            }

            protected Bitmap loadOriginal(Void... params) {
                // When RequestDeduplicator does not report this mediaId as a new request, no
                // download happens and the null result is reported as a failure.
                if (!RequestDeduplicator.INSTANCE.isNewRequest(message.mediaId)) {
                    return null;
                }

                Bitmap bitmap = null;

                UploadApi uploadApi = UploadApi.getInstance();
                String originalPath = ImageUtil.getOriginalPath(context, message.deliveryId);

                // Only status 0 counts as success; the original is then compressed into thumbnail
                // bytes saved under the deliveryId, and the bitmap handed back is decoded from
                // that saved thumbnail, not from the original file.
                if(0 == uploadApi.downloadMedia(AtworkApplication.baseContext, message.mediaId, originalPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL).status) {
                    byte[] thumbnailBytes = ImageUtil.compressThumbnailFile(originalPath);
                    ImageUtil.saveThumbnail(context, message.deliveryId, thumbnailBytes);
                    bitmap = BitmapUtil.decodeBytes(ImageUtil.loadThumbnail(context, message.deliveryId));
                }

                return bitmap;
            }
        }.executeOnExecutor(AppExecutors.getExecutor());
    }

    /**
     * 加载 gif 并显示在 imageView 上
     */
    public static void loadGifIntoView(Context context, final ImageView gifImageView, final ImageView gifLoadView, final ImageChatMessage message) {
        // Cached and ready bitmaps are used only to size gifImageView; gifLoadView is shown while
        // loading and hidden otherwise, and a failure changes nothing.
        ChatImageLoader.loadGifIntoView(context, gifImageView, message, new ChatImageLoader.ImageLoadCallback() {
            @Override
            public void onCachedBitmap(Bitmap bitmap) {
                applyImageSize(message, bitmap, gifImageView);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    gifLoadView.setVisibility(View.VISIBLE);

                } else {
                    gifLoadView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                applyImageSize(message, bitmap, gifImageView);
            }

            @Override
            public void onLoadFailed() {

            }
        });
    }

    /**
     * Scales so the longer side equals thumbnailMaxSize, enlarging small images and shrinking
     * large ones, then clamps each side to minImageSize; note the parameter order is height,
     * width. With thumbnailMaxSize 200: 100x50 gets ratio 2 and becomes 200x100; 800x400 gets 0.25
     * and also becomes 200x100; 200x150 keeps ratio 1; 1000x20 gets 0.2 and becomes 200x4, whose
     * height is then raised to minImageSize, changing the aspect ratio.
     */
    private static void resizeView(int h, int w, final ImageView imageView) {
        float ratio;
        if(thumbnailMaxSize >= w && thumbnailMaxSize >= h) {
            if(thumbnailMaxSize > w && thumbnailMaxSize > h) {
                if(w > h) {
                    ratio = (float)thumbnailMaxSize / (float)w;

                } else {
                    ratio = (float)thumbnailMaxSize / (float)h;
                }

            } else {
                ratio = 1;
            }

        } else {
            if(w > h) {
                ratio = (float)thumbnailMaxSize / (float)w;

            } else {
                ratio = (float)thumbnailMaxSize / (float)h;
            }
        }

        w = (int)(w * ratio);
        h = (int)(h * ratio);

        if (minImageSize > w) {
            w = minImageSize;
        }

        if (minImageSize > h) {
            h = minImageSize;
        }

        // Writes into the view's existing layout params, so the view must already have some.
        imageView.getLayoutParams().width = w;
        imageView.getLayoutParams().height = h;
    }

    public static void applyImageSize(ImageChatMessage message, Bitmap bitmap, ImageView imageView) {
        if (!setSizeFromInfo(message, imageView)) {
            resizeViewToBitmap(bitmap, imageView);
        }
    }

    /**
     * A value of -1 in either dimension means the size is unknown; the method then returns false
     * and applyImageSize falls back to the decoded bitmap's size.
     */
    public static boolean setSizeFromInfo(ImageChatMessage message, ImageView imageView) {
        boolean isInfoSet = false;

        int width = message.info.width;
        int height = message.info.height;

        if (-1 != width && -1 != height) {
            resizeView(height, width, imageView);
            isInfoSet = true;
        }

        return isInfoSet;
    }

    public static void resizeViewToBitmap(Bitmap bitmap, ImageView imageView) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        resizeView(height, width, imageView);
    }

    /**
     * Reads size, height, width and type from the resolved file into message.info, so that
     * setSizeFromInfo can size the view before any bitmap is decoded.
     */
    public static void readImageInfo(ImageChatMessage message, String imagePath) {
        String filePath = CacheDownloader.getInstance().resolvePath(imagePath, false);
        BitmapUtil.ImageInfo info = BitmapUtil.getImageInfo(filePath);

        message.info.size = info.size;
        message.info.height = info.height;
        message.info.width = info.width;
        message.info.type = info.type;
    }

    /**
     * Called from downloadOriginal's onPostExecute on the main thread, exactly once per call.
     */
    public interface ChatImageCallback {
        void onDownloaded(Bitmap bitmap);
        void onDownloadFailed();
    }

}
