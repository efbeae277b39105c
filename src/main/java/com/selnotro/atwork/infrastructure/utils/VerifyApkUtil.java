package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fingerprint of the installed app package, to check it against the published one.
 */
public class VerifyApkUtil {

    /**
     * The MD5 of the installed APK file as upper-case hex; empty when it cannot be read.
     */
    public static String getApkMd5(Context context) {
        try (InputStream in = new FileInputStream(context.getPackageCodePath())) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
