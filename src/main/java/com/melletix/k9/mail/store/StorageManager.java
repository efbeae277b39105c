package com.melletix.k9.mail.store;

import android.content.Context;

import java.io.File;

/**
 * Where an account's local mail files live, in the app's private storage.
 */
public class StorageManager {

    private static StorageManager sInstance;

    private final Context mContext;

    private StorageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (null == sInstance || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new StorageManager(context);
        }
        return sInstance;
    }

    /**
     * The folder of the account's attachment files; the provider id names no other storage here.
     */
    public File getAttachmentDirectory(String accountUuid, String providerId) {
        File dir = new File(new File(mContext.getFilesDir(), "k9-attachments"), accountUuid);
        dir.mkdirs();
        return dir;
    }
}
