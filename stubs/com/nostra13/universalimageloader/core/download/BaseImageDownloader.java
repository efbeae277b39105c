/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens http(s)://, file://, content://, assets:// and drawable:// URIs.
 */
public class BaseImageDownloader implements ImageDownloader {

    public static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;

    public static final int DEFAULT_READ_TIMEOUT = 20 * 1000;

    protected final Context context;

    protected final int connectTimeout;

    protected final int readTimeout;

    public BaseImageDownloader(Context context) {
        this(context, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public InputStream getStream(String imageUri) throws IOException {
        if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
            return getStreamFromNetwork(imageUri);
        }
        if (imageUri.startsWith("file://")) {
            return new BufferedInputStream(new FileInputStream(imageUri.substring("file://".length())));
        }
        if (imageUri.startsWith("content://")) {
            return context.getContentResolver().openInputStream(Uri.parse(imageUri));
        }
        if (imageUri.startsWith("assets://")) {
            return context.getAssets().open(imageUri.substring("assets://".length()));
        }
        if (imageUri.startsWith("drawable://")) {
            int resId = Integer.parseInt(imageUri.substring("drawable://".length()));
            return context.getResources().openRawResource(resId);
        }
        // An unknown scheme throws IOException here, whereas Universal Image Loader's downloader
        // throws UnsupportedOperationException.
        throw new IOException("Unsupported image URI: " + imageUri);
    }

    protected InputStream getStreamFromNetwork(String imageUri) throws IOException {
        HttpURLConnection connection = createConnection(imageUri);
        int code = connection.getResponseCode();
        // Any 2xx status is accepted and redirects are left to HttpURLConnection, whereas the
        // library follows up to five redirects itself and accepts only 200.
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("Image request failed with HTTP " + code + ": " + imageUri);
        }
        return new BufferedInputStream(connection.getInputStream());
    }

    protected HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }
}
