/*
 * Keeps, per account uuid, the attachments added while mail is composed. A static map gives every
 * caller for the same uuid the same store, and with it the same attachment records. addAttachment
 * copies a file into the account's attachment folder under a random id, records name, size and
 * type in memory under that id, and returns a body part that reads the copy and carries a content
 * URI built on AUTHORITY. getAttachmentInfo answers only for ids this store instance recorded.
 */
package com.melletix.k9.mail.store;

import android.content.Context;
import android.net.Uri;

import com.melletix.k9.Account;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeBodyPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An account's local attachments: the files of mail being composed, kept in the account's
 * attachment folder under an id, with their names.
 */
public class LocalStore {

    public static final String AUTHORITY = "com.selnotro.atwork.k9.attachmentprovider";

    /**
     * Keyed by account uuid; getLocalInstance reads and writes it under the class lock.
     */
    private static final Map<String, LocalStore> sStores = new HashMap<>();

    private final Account mAccount;

    private final Context mContext;

    private final Map<String, AttachmentInfo> mAttachments = new HashMap<>();

    private LocalStore(Account account, Context context) {
        mAccount = account;
        // The application context is kept, so a store cached in the static map does not hold on to
        // an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first Account and Context for a uuid are kept; later calls with the same uuid get that
     * store back even when they pass other objects.
     */
    public static synchronized LocalStore getLocalInstance(Account account, Context context) {
        LocalStore store = sStores.get(account.getUuid());
        if (null == store) {
            store = new LocalStore(account, context);
            sStores.put(account.getUuid(), store);
        }
        return store;
    }

    public static class AttachmentInfo {
        public String name;
        public long size;
        public String type;
    }

    /**
     * An unknown id throws instead of returning null.
     */
    public synchronized AttachmentInfo getAttachmentInfo(String attachmentId) throws MessagingException {
        AttachmentInfo info = mAttachments.get(attachmentId);
        if (null == info) {
            throw new MessagingException("No attachment " + attachmentId);
        }
        return info;
    }

    /**
     * Copies the file into the account's attachment folder under a new id and returns the part
     * that stands for it in a message.
     */
    public synchronized LocalAttachmentBodyPart addAttachment(String path, String mimeType) throws IOException {
        File source = new File(path);
        // A random id names the copy, so two files with the same name do not overwrite each other.
        String id = UUID.randomUUID().toString();
        File dir = StorageManager.getInstance(mContext).getAttachmentDirectory(mAccount.getUuid(), mAccount.getLocalStorageProviderId());
        // Both streams close even when the copy fails; the record is added only after the copy
        // finishes, so a failed copy leaves no entry.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(new File(dir, id))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        AttachmentInfo info = new AttachmentInfo();
        info.name = source.getName();
        info.size = source.length();
        info.type = mimeType;
        mAttachments.put(id, info);
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(mAccount.getUuid()).appendPath(id).build();
        LocalAttachmentBodyPart part = new LocalAttachmentBodyPart(new LocalAttachmentBody(uri, dir, id), id);
        // The name parameter and the filename parameter let MimeUtility.getFileName find the file
        // name, so collectAttachments counts this part.
        part.setHeader("Content-Type", mimeType + "; name=\"" + info.name + "\"");
        part.setHeader("Content-Disposition", "attachment; filename=\"" + info.name + "\"");
        return part;
    }

    public static class LocalAttachmentBodyPart extends MimeBodyPart {

        /**
         * Ties the part to its record in the store's map.
         */
        private final String mAttachmentId;

        public LocalAttachmentBodyPart(Body body, String attachmentId) {
            setBody(body);
            mAttachmentId = attachmentId;
        }

        public String getAttachmentId() {
            return mAttachmentId;
        }
    }

    public static class LocalAttachmentBody implements Body {

        private final Uri mUri;

        private final File mFile;

        public LocalAttachmentBody(Uri uri, File dir, String attachmentId) {
            mUri = uri;
            // The same folder and id as addAttachment wrote, so this is the copy rather than the
            // source file.
            mFile = new File(dir, attachmentId);
        }

        public Uri getContentUri() {
            return mUri;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                // Each call opens a new stream, which the caller must close.
                return new FileInputStream(mFile);
            } catch (FileNotFoundException e) {
                throw new MessagingException("Attachment file missing", e);
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            // The input stream is closed after copying; out is left open for the caller.
            try (InputStream in = getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
