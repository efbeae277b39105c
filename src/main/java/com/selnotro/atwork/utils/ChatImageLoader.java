/*
 * Loads chat images as animated GIFs. loadGifIntoView first shows a cached still bitmap, or a
 * placeholder if there is none. On the image executor it then reads the media bytes from the
 * message's local file or the media cache, and downloads the original when nothing is stored and
 * the size limit allows. Results reach the view only while its tag still equals the message's
 * deliveryId, so a view reused for another message is left alone. The optional callback hears
 * about loading state, the cached still, the first decoded frame and decode failures.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velbevan.threads.ExecutorFactory;
import com.velbevan.cache.CacheManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.UploadApi;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.ByteArrayUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.MediaCacheUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class ChatImageLoader {

    /**
     * Returns true when Android's Movie decoder can read the file at this path; no extension check
     * is made.
     */
    public static boolean isGifFile(String fileLocal) {
        return Movie.decodeFile(fileLocal) != null;
    }

    /**
     * Only file-transfer messages read bytes, from their local filePath; image messages supply
     * just their mediaId. When no bytes were read, the media cache is queried by deliveryId and
     * mediaId. Any other message type goes straight to the cache with mediaId left at its initial
     * value.
     */
    public static byte[] loadMediaBytes(Context context, ChatPostMessage chatPostMessage) {
        byte[] mediaBytes = new byte[0];

        String mediaId = "";
        if(chatPostMessage instanceof FileTransferChatMessage) {
            FileTransferChatMessage message = (FileTransferChatMessage) chatPostMessage;
            mediaId = message.mediaId;
            mediaBytes = FileBytesReader.readBytes(message.filePath);
        } else if(chatPostMessage instanceof ImageChatMessage) {
            ImageChatMessage message = (ImageChatMessage) chatPostMessage;
            mediaId = message.mediaId;
        }

        return ByteArrayUtils.isEmpty(mediaBytes) ? MediaCacheUtil.loadMedia(context, chatPostMessage.deliveryId, mediaId) : mediaBytes;
    }

    /**
     * Nothing is drawn unless the view's tag already equals the message's deliveryId. Progress
     * code 1 means the download was skipped for size, and code 2 marks the end of loading.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadGifIntoView(Context context, ImageView imageView, ImageChatMessage imageChatMessage, ImageLoadCallback callback) {

        // The cached still is set synchronously, so the view has content while the bytes load.
        showCachedBitmap(context, imageView, imageChatMessage, callback);

        new AsyncTask<Void, Integer, byte[]>(){
            @Override
            protected byte[] doInBackground(Void... params) {
                // If a download of this mediaId is already running, the empty result is kept and
                // onPostExecute leaves the view untouched.
                byte[] bytes = ChatImageLoader.loadMediaBytes(context, imageChatMessage);

                //缓存中无图片， 则从网络上拉取下来
                if (ByteArrayUtils.isEmpty(bytes) && !MediaCenterHttpURLConnectionUtil.getInstance().isDownloading(imageChatMessage.mediaId)) {
                    //判断是否超过gif文件最大下载限制
                    if (AppConfig2.gifMaxDownloadSize < imageChatMessage.info.size) {
                        // This runs only when nothing is stored locally, no download of this
                        // mediaId is running, and the reported size exceeds
                        // AppConfig2.gifMaxDownloadSize. Returning null makes onPostExecute do
                        // nothing.
                        publishProgress(1);
                        return null;
                    }

                    UploadApi uploadApi = UploadApi.getInstance();
                    // The original is saved under the path ImageUtil derives for this mediaId. It
                    // is read back by mediaId right after downloadMedia returns.
                    String savePath = ImageUtil.getOriginalPath(context, imageChatMessage.mediaId);
                    uploadApi.downloadMedia(AtworkApplication.baseContext, imageChatMessage.mediaId, savePath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);

                    bytes = ImageUtil.loadOriginal(context, imageChatMessage.mediaId);
                }

                // Every path that gets here publishes this, even when the bytes are still empty.
                publishProgress(2);
                return bytes;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

                // Progress updates run on the main thread, and the tag test drops them once the
                // view shows another message.
                if ( null != imageView.getTag() && imageChatMessage.deliveryId.equals( imageView.getTag())) {
                    if (values[0] == 0) {
                        showCachedBitmap(context, imageView, imageChatMessage, callback);

                    } else if (1 == values[0]) {

                        if (callback != null) {
                            callback.onLoadingChanged(true);
                        }

                    } else if (2 == values[0]) {

                        if (callback != null) {
                            callback.onLoadingChanged(false);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                // Null or empty bytes leave the cached still or placeholder in place.
                if (null != imageView.getTag() && imageChatMessage.deliveryId.equals( imageView.getTag()) && !ByteArrayUtils.isEmpty(bytes)) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(bytes);
                        imageView.setImageDrawable(gifDrawable);

                        // The first frame goes to the callback and is recycled right after, so a
                        // callback must copy anything it keeps rather than hold this bitmap.
                        Bitmap gifFirstBitmap = gifDrawable.aRp();
                        if (callback != null) {
                            callback.onBitmapReady(gifFirstBitmap);
                        }
                        gifFirstBitmap.recycle();

                    } catch (IOException e) {
                        // A decode failure reaches the callback as onLoadFailed, and the view
                        // keeps what showCachedBitmap set.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    }
                }
            }
        }.executeOnExecutor(ExecutorFactory.getImageExecutor());
    }

    /**
     * Looks up a still bitmap for the message in CacheManager. With no entry, the no_photo mipmap
     * is decoded and shown instead, and onCachedBitmap is not called.
     */
    private static void showCachedBitmap(Context context, ImageView imageView, ImageChatMessage imageChatMessage, ImageLoadCallback callback) {
        Bitmap cachedBitmap = CacheManager.getInstance().getBitmap(context, imageChatMessage);

        if (null != imageView.getTag() && imageChatMessage.deliveryId.equals( imageView.getTag())) {       //判断id是否相同
            if (cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap);
                if (callback != null) {
                    callback.onCachedBitmap(cachedBitmap);
                }
            } else {
                Bitmap errorBitmap = BitmapFactory.decodeResource(imageView.getResources(), R.mipmap.no_photo);
                imageView.setImageBitmap(errorBitmap);
            }
        }
    }



    /**
     * Package-private, so only classes in this package can implement it. Every call site checks
     * the callback for null, so callers may pass null.
     */
    interface ImageLoadCallback {
        void onLoadFailed();

        void onLoadingChanged(boolean isLoading);

        void onCachedBitmap(Bitmap cachedBitmap);

        void onBitmapReady(Bitmap gifFirstBitmap);
    }
}
