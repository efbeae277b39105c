/*
 * Works out the file path of a cropped avatar image from the Intent a crop activity returns. The
 * result comes from the Intent's data URI if there is one, otherwise from a bitmap in the "data"
 * extra that is first saved to the image cache, and otherwise from the path that putCropOutput
 * stored in the request Intent.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.UriUtils;

public class AvatarCropUtil {


    /**
     * Stores the path under "crop_output", the key getCroppedImagePath reads as its last fallback,
     * so the two keys must stay equal.
     */
    public static void putCropOutput(Intent intent, String savePath) {
        intent.putExtra("crop_output", savePath);
    }

    /**
     * Tries each source in turn and moves to the next only while the path is still empty, so a URI
     * that resolves to an empty path also falls through to "crop_output".
     */
    public static String getCroppedImagePath(Context context, Intent data) {

        Uri selectedImageUri = data.getData();
        String imagePath = "";

        if (null != selectedImageUri) {
            imagePath = UriUtils.getPath(context, selectedImageUri);

        } else {
            Bundle extras = data.getExtras();
            if (extras != null) {


                // get the cropped bitmap
                Bitmap thePic = extras.getParcelable("data");

                // save the bitmap to a new file and use its path
                if (null  != thePic) {
                    // The file name is appended straight to the cache directory string, giving
                    // e.g. <cacheDir><millis>_avatar.jpg, so the current time keeps successive
                    // saves in separate files.
                    imagePath = FileUtils.getInstance().getImageCacheDir(context) + System.currentTimeMillis() + "_avatar.jpg";
                    ImageFileUtils.saveBitmap(imagePath, thePic);
                }
            }
        }

        // 获取图片路径
        if (StringUtils.isEmpty(imagePath)) {
            // Returns null when this extra is absent as well.
            imagePath = data.getStringExtra("crop_output");
        }


        return imagePath;
    }
}
