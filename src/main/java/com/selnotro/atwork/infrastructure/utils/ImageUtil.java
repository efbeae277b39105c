/*
 * Compresses, caches and saves chat and plugin images. Every compress method goes through
 * compressBitmapData. That method returns input already within its byte limit; otherwise it
 * decodes the image at a sample size chosen from a pixel budget and re-encodes it down to the byte
 * limit. Cached copies are stored in the image cache dir as an id plus "-original" or
 * "-thumbnail", and the save, load and path helpers all build that same name, so they must stay in
 * step. Gallery saves write the file, then register it in the MediaStore and broadcast a media
 * scan.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.manager.FileAlbumService;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片处理工具类
 */
public class ImageUtil {

    /**
     * These byte limits are read from AppConfig2 once, when the class loads; later changes to
     * AppConfig2 are not seen here.
     */
    private static final int imageSizeSmall = AppConfig2.smallImageSizeLimit;
    private static final int imageSizeMedium = AppConfig2.mediumImageSizeLimit;
    private static final int imageSizeLarge = AppConfig2.largeImageSizeLimit;
    /**
     * 对私聊/讨论组中的图片进行压缩，当前设定为50k
     *
     * @param data 原始图片的数据
     * @return 被压缩的图片数据
     */
    public static byte[] compressForChat(byte[] data) {
        // The budget is 250 * 1000 = 250000 pixels and 50 * 1024 = 51200 bytes. Data of 51200
        // bytes or less comes back unchanged.
        return compressBitmapData(data, null, Bitmap.CompressFormat.JPEG, 250 * 1000, 50 * 1024);
    }

    /**
     * 对私聊/讨论组中的图片进行压缩
     *
     * @param data 原始图片的数据
     * @return 被压缩的图片数据
     */
    public static byte[] compressThumbnail(byte[] data) {
        // 80 * 1000 = 80000 pixels, the same budget decodeScaledBitmap uses for thumbnails (200 *
        // 400).
        return compressBitmapData(data, null, Bitmap.CompressFormat.JPEG, 80 * 1000, imageSizeSmall);
    }

    /**
     * 对私聊/讨论组中的图片进行压缩
     *
     * @param path 原始图片的文件路径
     * @return 被压缩的图片数据
     */
    public static byte[] compressThumbnailFile(String path) {
        // Same budget as compressThumbnail, but the source is a path resolved through
        // CacheDownloader.
        return compressBitmapData(null, path, Bitmap.CompressFormat.JPEG, 80 * 1000, imageSizeSmall);
    }

    /**
     * 对应用中的图片进行压缩
     *
     * @param path 原始图片的文件路径
     * @return 被压缩的图片数据
     */
    public static byte[] compressPluginFile(String path) {
        // Uses the medium byte limit; saveCompressedPluginImage writes this result to disk.
        return compressBitmapData(null, path, Bitmap.CompressFormat.JPEG, 1290496, imageSizeMedium);
    }

    /**
     * 对私聊/讨论组中的图片进行压缩
     *
     * @param data 原始图片的数据
     * @return 被压缩的图片数据
     */
    public static byte[] compressFullImage(byte[] data) {
        // 1000 * 1000 + 920 * 1000 = 1920000 pixels, equal to the 1200 * 1600 budget that
        // decodeScaledBitmap uses for full images.
        return compressBitmapData(data, null, Bitmap.CompressFormat.JPEG, 1000 * 1000 + 920 * 1000, imageSizeLarge);
    }

    /**
     * 对私聊/讨论组中的图片进行压缩
     *
     * @param path 原始图片的文件路径
     * @return 被压缩的图片数据
     */
    public static byte[] compressFullImageFile(String path) {
        // The file variant gets a smaller pixel budget: 500 * 1000 + 220 * 1000 = 720000.
        return compressBitmapData(null, path, Bitmap.CompressFormat.JPEG, 500 * 1000 + 220 * 1000, imageSizeLarge);
    }

    /**
     * 对图片数据进行压缩
     *
     * @param data 原始图片的数据
     * @return 被压缩的图片数据
     */
    public static byte[] compressBitmapData(byte[] data, String path, Bitmap.CompressFormat compressFormat, int maxPixels, int maxBytes) {
        // Byte input within maxBytes is returned as is, with no decode or re-encode. For example,
        // 40000 bytes against a limit of 51200 returns the same array.
        if (data != null && maxBytes >= data.length) {
            // 图片够小狠开心
            return data;
        }

        // Runs whenever path is non-empty, even if data was given but was too big. If the resolved
        // file fits, its raw bytes are returned; if reading fails, the file is decoded and
        // re-encoded through BitmapUtil.toBytes instead.
        if (!StringUtils.isEmpty(path)) {
            String resolvedPath = CacheDownloader.getInstance().resolvePath(path, false);
            File file = new File(resolvedPath);
            if (maxBytes >= file.length()) {
                try {
                    return FileUtils.readBytes(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return BitmapUtil.toBytes(BitmapFactory.decodeFile(resolvedPath), false);
                }
            }
        }

        // Decoding takes two passes. The first, with inJustDecodeBounds set, only fills the width
        // and height into decodeOptions; the second decodes the pixels at the chosen inSampleSize.
        // In both passes data takes precedence over path (see decodeBitmap).
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        decodeOptions.inJustDecodeBounds = true;
        decodeBitmap(data, path, decodeOptions);

        // maxPixels plays the same role here that maxWidth * maxHeight plays in
        // decodeFileScaled.
        int scale = BitmapUtil.computeSampleSize(decodeOptions, -1, maxPixels);
        // inJustDecodeBounds must be cleared before the second pass, or BitmapFactory would again
        // decode only the bounds and return no bitmap.
        decodeOptions.inSampleSize = scale;
        decodeOptions.inJustDecodeBounds = false;

        // The byte limit is enforced by BitmapUtil.compressToBytes on the sampled bitmap.
        return BitmapUtil.compressToBytes(decodeBitmap(data, path, decodeOptions), compressFormat, maxBytes);
    }

    /**
     * Same two-pass decode as compressBitmapData, but it reads a plain file path with no
     * CacheDownloader resolution. The pixel budget is maxWidth * maxHeight, and the result is a
     * Bitmap rather than bytes.
     */
    public static Bitmap decodeFileScaled(String filePath, int maxWidth, int maxHeight, int bytesLimit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Obtain size without decoding
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate scale
        options.inSampleSize = BitmapUtil.computeSampleSize(options, -1, maxWidth * maxHeight);
        // Decode a smaller bitmap into memory
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // Compress to limiter
        return BitmapUtil.adjustBitmap(BitmapUtil.compressBitmap(bitmap, bytesLimit));
    }

    /**
     * Chooses the source for both decode passes: the bytes if given, otherwise the path resolved
     * through CacheDownloader. Returns null when neither is given.
     */
    public static Bitmap decodeBitmap(byte[] data, String path, BitmapFactory.Options decodeOptions) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        }else if(!StringUtils.isEmpty(path)){
            return BitmapFactory.decodeFile(CacheDownloader.getInstance().resolvePath(path, false), decodeOptions);
        }
        return  null;
    }

    /**
     * 将图片保存到私有空间内
     */
    public static String saveOriginal(Context context, String deliveryId, byte[] imageData) {
        // Must build the same name as loadOriginal and getOriginalPath, so an image saved here can
        // be found again by deliveryId.
        String path = FileUtils.getInstance().getImageCacheDir(context) + deliveryId + "-original";
        FileBytesReader.writeBytes(path, imageData);
        return path;
    }

    /**
     * 将图片保存到私有空间内
     */
    public static String saveThumbnail(Context context, String deliveryId, byte[] imageData) {
        // Must build the same name as loadThumbnail and getThumbnailPath.
        String path = FileUtils.getInstance().getImageCacheDir(context) + deliveryId + "-thumbnail";
        FileBytesReader.writeBytes(path, imageData);
        return path;
    }

    /**
     * 从私有空间内读取图片
     */
    public static byte[] loadOriginal(Context context, String deliveryId) {
        // Reads the file that saveOriginal wrote for the same deliveryId.
        String path = FileUtils.getInstance().getImageCacheDir(context) + deliveryId + "-original";
        return FileBytesReader.readBytes(path);
    }

    /**
     * 从私有空间内读取图片
     */
    public static byte[] loadThumbnail(Context context, String deliveryId) {
        String path = FileUtils.getInstance().getImageCacheDir(context) + deliveryId + "-thumbnail";
        return FileBytesReader.readBytes(path);
    }

    /**
     * 获取图片在私有空间内的路径
     */
    public static String getThumbnailPath(Context context, String deliveryId) {
        return FileUtils.getInstance().getImageCacheDir(context) + deliveryId + "-thumbnail";
    }

    /**
     * 获取图片在私有空间内的路径
     */
    public static String getOriginalPath(Context context, String deliveryId) {
        return FileUtils.getInstance().getImageCacheDir(context) + deliveryId + "-original";
    }

    /**
     * 获取图片在私有空间内的路径
     */
    public static String getCachePath(Context context, String fileName) {
        // Unlike the helpers above, this appends fileName with no suffix.
        return FileUtils.getInstance().getImageCacheDir(context) + fileName;
    }

    public static String getFileTransferPathByDelivery(Context context, FileTransferChatMessage fileChatMessage) {
        // A filePath set on the message wins; otherwise the cached original keyed by deliveryId is
        // used.
        return StringUtils.isEmpty(fileChatMessage.filePath) ?
                getOriginalPath(context, fileChatMessage.deliveryId) : fileChatMessage.filePath;
    }


    public static String getFileTransferPathByMedia(Context context, FileTransferChatMessage fileChatMessage) {
        // Same rule as getFileTransferPathByDelivery, but the cached original is keyed by mediaId.
        return StringUtils.isEmpty(fileChatMessage.filePath) ?
                getOriginalPath(context, fileChatMessage.mediaId) : fileChatMessage.filePath;
    }

    public static String getMediaId(ChatPostMessage chatPostMessage) {
        // Only image and file-transfer messages carry a mediaId; any other message gives an empty
        // string, not null.
        if(chatPostMessage instanceof ImageChatMessage) {
            return ((ImageChatMessage)chatPostMessage).mediaId;
        }else if(chatPostMessage instanceof FileTransferChatMessage) {
            return ((FileTransferChatMessage)chatPostMessage).mediaId;
        }
        return "";
    }

    @Nullable
    public static byte[] getThumbnails(ChatPostMessage chatPostMessage) {
        if(chatPostMessage instanceof ImageChatMessage) {
            return ((ImageChatMessage)chatPostMessage).thumbnails;
        }
        return  null;
    }

    @Nullable
    public static String getMessageFilePathByDelivery(Context context, ChatPostMessage chatPostMessage) {
        // File transfers may carry their own filePath; images map to the cached original by
        // deliveryId; other message kinds give null.
        if(chatPostMessage instanceof FileTransferChatMessage) {
            return getFileTransferPathByDelivery(context, (FileTransferChatMessage)chatPostMessage);
        }else if(chatPostMessage instanceof ImageChatMessage) {
            return getOriginalPath(context, chatPostMessage.deliveryId);
        }
        return null;
    }

    @Nullable
    public static String getMessageFilePathByMedia(Context context, ChatPostMessage chatPostMessage) {
        // Like getMessageFilePathByDelivery, but both branches key the cached original by mediaId.
        if(chatPostMessage instanceof FileTransferChatMessage) {
            return getFileTransferPathByMedia(context, (FileTransferChatMessage)chatPostMessage);
        }else if(chatPostMessage instanceof ImageChatMessage) {
            return getOriginalPath(context, ((ImageChatMessage)chatPostMessage).mediaId);
        }
        return null;
    }


    /**
     * 单聊/群聊/讨论组中的图片获取
     */
    public static String getImagePath(Context context, ImageChatMessage imageChatMessage) {
        // Full-mode images use their own fullImgPath; all others use the cached original under
        // deliveryId.
        return  imageChatMessage.isFullMode() ? imageChatMessage.fullImgPath : ImageUtil.getOriginalPath(context,imageChatMessage.deliveryId);
    }

    public static Bitmap decodeScaledBitmap(String filePath, boolean isThumb) {
        // Thumbnails get a 200 * 400 = 80000 pixel budget and the small byte limit; full images
        // get 1200 * 1600 = 1920000 pixels and the large limit. Orientation is then adjusted from
        // the file at filePath.
        if (isThumb) {
            return BitmapUtil.adjustOrientation(decodeFileScaled(filePath, 200, 400, imageSizeSmall), filePath);
        } else {
            return BitmapUtil.adjustOrientation(decodeFileScaled(filePath, 1200, 1600, imageSizeLarge), filePath);
        }
    }


    public static String saveImage(Context context, byte[] data, String sourcePath, boolean isGif) {

        // Whether the default pictures folder is used comes from
        // AppConfig2.usePicturesDefaultFolder.
        return saveImageToGallery(context, data, sourcePath, isGif, AppConfig2.usePicturesDefaultFolder);
    }

    public static boolean isImageSaved(Context context, byte[] data, String sourcePath, boolean isGif) {
        // True when saveImage returned a non-empty path, meaning the bytes or the copy were
        // written; a MediaStore failure does not change this.
        return !StringUtils.isEmpty(saveImage(context, data, sourcePath, isGif));
    }


    public static String saveImageToGallery(Context context, byte[] data, String sourcePath, boolean isGif, boolean usePicturesDefaultFolder) {
        // The directory is per logged-in user. If it is missing and cannot be created as a
        // readable, writable directory, a backup directory for the same user is used instead.
        // mkdir creates only the last level, so its parent must already exist.
        String dirPath = FileUtils.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            if (!dirFile.mkdir() || !dirFile.canRead() || !dirFile.canWrite()) {
                dirPath = FileUtils.getInstance().getBackupImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
                new File(dirPath).mkdir();
            }
        }

        String fileName ;
        // The name is the current time in milliseconds plus .gif or .jpg;
        // insertImageIntoMediaStore later uses that extension to pick the MIME type.
        if(isGif){
            fileName = System.currentTimeMillis()+".gif";
        }else{
            fileName = System.currentTimeMillis()+".jpg";
        }

        String savePath = dirPath + "/" + fileName;
        File file = new File(savePath);

        boolean saved = false;

        // Bytes are written through FileBytesReader. With no bytes, the file at sourcePath is
        // copied instead, and an IOException marks the save as failed.
        if (data != null) {
            saved = FileBytesReader.saveBytes(usePicturesDefaultFolder, savePath, data);
        } else {
            try {
                FileUtils.copyFile(sourcePath, savePath);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
        }

        // MediaStore registration runs even if the write failed; its errors are only logged and do
        // not affect the returned path.
        try {
            String uri = insertImageIntoMediaStore(context.getContentResolver(), file, fileName, null);

            notifyMediaScanner(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException("cimc", "sdcard_first_step", e);
            Logger.error("cimc", file.getAbsolutePath());
        }

        return saved ? savePath : "";
    }


    public static String saveCompressedPluginImage(Context context, String bitmapPath) {
        // A random UUID in the name keeps repeated compressions from overwriting each other.
        String fileName = "images_plugin_compressed_" + UUID.randomUUID() + ".jpg";

        String path = FileUtils.getInstance().getPluginImageDir(LoginUserInfo.getInstance().getLoginUserUserName(context)) + fileName;

        FileBytesReader.writeBytes(path, compressPluginFile(bitmapPath));

        return path;
    }

    public static String insertImageIntoMediaStore(ContentResolver cr, File file, String description, String comments) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, description);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DESCRIPTION, comments);
        // The MIME type follows the extension: .gif gives image/gif, anything else image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".gif") ? "image/gif" : "image/jpeg");

        try {
            // External storage is tried first; if the provider throws
            // UnsupportedOperationException, internal storage is tried. Returns null when both
            // throw or insert yields no Uri; other exceptions reach the caller.
            Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return url != null ? url.toString() : null;
        } catch (java.lang.UnsupportedOperationException e) {
            e.printStackTrace();

            try {
                Uri url = cr.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);

                return url != null ? url.toString() : null;
            } catch (java.lang.UnsupportedOperationException e2) {
                e2.printStackTrace();
            }

        }

        return null;

    }

    public static void notifyMediaScanner(Context context, String uriString) {

        // Skipped when the MediaStore insert gave no Uri.
        if(!StringUtils.isEmpty(uriString)) {

            ContentResolver resolver = context.getContentResolver();
            // The values come from FileAlbumService. Their _ID selects the row to update with the
            // album bucket name, and their DATA path is the file the scan broadcast points at, so
            // both steps rely on those two keys being present.
            ContentValues values = FileAlbumService.getLatestImageValues(context);
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, AppConfig2.albumBucketName);
            resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(values.getAsInteger(MediaStore.Images.Media._ID))});

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File((String) values.get(MediaStore.Images.Media.DATA))));
            context.sendBroadcast(intent);

        }
    }
}
