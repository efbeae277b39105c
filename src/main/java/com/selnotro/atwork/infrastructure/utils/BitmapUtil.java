package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap sizing, rotating and compressing.
 */
public class BitmapUtil {

    /**
     * The largest side a bitmap may have to be drawn (the usual GPU texture limit).
     */
    public static final int MAX_SIDE = 4096;

    /**
     * JPEG (quality 100) or PNG bytes of the bitmap; null for a null bitmap.
     */
    public static byte[] toBytes(Bitmap bitmap, boolean png) {
        if (null == bitmap) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The power of two to sample an image down by so that its shorter side stays at least
     * minSideLength (-1: no limit) and its pixels at most maxNumOfPixels (-1: no limit), from the
     * bounds in options.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * The bitmap in the given format, at the highest quality (in steps of 10) whose bytes stay
     * within limitBytes; the lowest quality tried when none does. PNG ignores quality. Null for a
     * null bitmap.
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int limitBytes) {
        if (null == bitmap) {
            return null;
        }
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        while (out.size() > limitBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * The bitmap as it looks after JPEG compression within bytesLimit; the bitmap itself when it
     * already fits. Null for a null bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int bytesLimit) {
        if (null == bitmap) {
            return null;
        }
        if (bitmap.getByteCount() <= bytesLimit) {
            return bitmap;
        }
        byte[] data = compressToBytes(bitmap, Bitmap.CompressFormat.JPEG, bytesLimit);
        Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
        return null == compressed ? bitmap : compressed;
    }

    /**
     * The bitmap scaled down, keeping its proportions, so that no side exceeds MAX_SIDE; the
     * bitmap itself when it fits.
     */
    public static Bitmap adjustBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * The bitmap turned upright by the rotation the EXIF data of the file at path records; the
     * bitmap itself when there is none or it cannot be read.
     */
    public static Bitmap adjustOrientation(Bitmap bitmap, String path) {
        if (null == bitmap || StringUtils.isEmpty(path)) {
            return bitmap;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
                    degrees = 0;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (0 == degrees) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A picture file's size in bytes and pixels, and its mime type. */
    public static class ImageInfo {
        public long size;
        public int width;
        public int height;
        public String type;
    }

    public static ImageInfo getImageInfo(String path) {
        ImageInfo info = new ImageInfo();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.size = new java.io.File(path).length();
        info.width = options.outWidth;
        info.height = options.outHeight;
        info.type = options.outMimeType;
        return info;
    }

    /** The picture in the bytes; null when they are not one. */
    public static Bitmap decodeBytes(byte[] bytes) {
        return null == bytes || 0 == bytes.length ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
