/*
 * Runs mail jobs against the account's remote store, for screens to call from their worker
 * threads. synchronizeMailbox fetches a folder's messages and keeps them in mMessages under
 * "uuid/folder". getMessages hands out copies of that cache, and loadMessageForView looks there
 * before asking the server. deleteMessages and moveMessages drop the messages from the cache once
 * the server call returns. Every access to mMessages is synchronized on the map, because callers
 * arrive on different threads. The calendar and name lookup cast the store to ExchangeEwsStore.
 */
package com.melletix.k9.controller;

import android.app.NotificationManager;
import android.content.Context;

import com.melletix.k9.Account;
import com.melletix.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.StoreUris;
import com.melletix.k9.mail.store.ExchangeEwsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail jobs the screens run on their worker threads: listing folders, syncing a folder's
 * messages, opening one, changing flags, deleting and moving, sending, the calendar and name
 * lookup. Synced messages are kept per account and folder.
 */
public class MessagingController {

    /**
     * The shared instance; getInstance replaces it when the application context changes.
     */
    private static MessagingController sInstance;

    private final Context mContext;

    private final Map<String, List<Message>> mMessages = new HashMap<>();

    private MessagingController(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MessagingController getInstance(Context context) {
        // A new instance is made on first use, or when the caller's application context differs;
        // the replacement starts with an empty message cache.
        if (null == sInstance || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new MessagingController(context);
        }
        return sInstance;
    }

    /**
     * Removes the notification of a certificate error on the account's incoming or outgoing server.
     */
    public void clearCertificateErrorNotifications(Context context, Account account, CheckDirection direction) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) {
            // The id is the hash of the uuid joined with the direction's name, for example uuid +
            // "INCOMING". Only a notification posted under that same id is removed.
            manager.cancel((account.getUuid() + direction).hashCode());
        }
    }

    /**
     * The account's folders from the server: the inbox first, then the folders the store lists.
     */
    public void listFoldersSynchronous(Account account, boolean refreshRemote, MessagingListener listener) throws MessagingException {
        List<String> names = new ArrayList<>();
        // The inbox is added first, ahead of whatever the store returns. The stored list is what
        // MessageView offers as move targets.
        names.add(account.getInboxFolderName());
        for (Folder folder : account.getRemoteStore().getPersonalNamespaces(refreshRemote)) {
            names.add(folder.getName());
        }
        account.setFolderNames(names);
        if (null != listener) {
            listener.listFolders(account, names);
        }
    }

    /**
     * Reads the folder's messages with their headers from the server and keeps them for
     * getMessages; the listener hears of the result.
     */
    public void synchronizeMailbox(Account account, String folderName, MessagingListener listener, Folder providedRemoteFolder) throws MessagingException {
        try {
            // A folder the caller already has is used as given; otherwise the folder is looked up
            // by name.
            Folder folder = null != providedRemoteFolder ? providedRemoteFolder : account.getRemoteStore().getFolder(folderName);
            folder.open(Folder.OPEN_MODE_RW);
            int count = folder.getMessageCount();
            // Message numbers run from 1 to count inclusive. An empty folder skips the server call
            // and fetches an empty array.
            Message[] messages = 0 == count ? new Message[0] : folder.getMessages(1, count, null, null);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.ENVELOPE);
            // Only flags and envelope are fetched here; the content waits for loadMessageForView.
            folder.fetch(messages, fp, null);
            List<Message> list = new ArrayList<>(Arrays.asList(messages));
            synchronized (mMessages) {
                // Each sync replaces the folder's whole list rather than merging into it.
                mMessages.put(key(account, folderName), list);
            }
            if (null != listener) {
                listener.synchronizeMailboxFinished(account, folderName, list);
            }
        } catch (MessagingException e) {
            if (null != listener) {
                listener.synchronizeMailboxFailed(account, folderName, e.getMessage());
            }
            // The listener hears of the failure and the caller still gets the exception.
            // Exceptions of other types pass through without the listener being told.
            throw e;
        }
    }

    /**
     * The folder's messages as the last sync left them.
     */
    public List<Message> getMessages(Account account, String folderName) {
        synchronized (mMessages) {
            List<Message> list = mMessages.get(key(account, folderName));
            // Returns a copy, so callers can change it without touching the cache. A folder that
            // was never synced gives an empty list, not null.
            return null == list ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static String key(Account account, String folderName) {
        // For example, uuid "a1" and folder "INBOX" give "a1/INBOX".
        return account.getUuid() + "/" + folderName;
    }

    /**
     * The message with its whole content, marked read on the server.
     */
    public Message loadMessageForView(Account account, String folderName, String uid) throws MessagingException {
        Folder folder = account.getRemoteStore().getFolder(folderName);
        Message message = null;
        // The cached object is used first, so the list and this view share one message. The loop
        // does not stop early, so the last match wins.
        for (Message m : getMessages(account, folderName)) {
            if (uid.equals(m.getUid())) {
                message = m;
            }
        }
        if (null == message) {
            // If the message is not in the cache, the folder is asked for it by uid.
            message = folder.getMessage(uid);
        }
        // The content is fetched before the message is flagged SEEN on the server.
        folder.fetchPart(message, null, null);
        folder.setFlags(new Message[]{message}, new Flag[]{Flag.SEEN}, true);
        return message;
    }

    public void setFlag(Account account, String folderName, Message[] messages, Flag flag, boolean value) throws MessagingException {
        account.getRemoteStore().getFolder(folderName).setFlags(messages, new Flag[]{flag}, value);
    }

    /**
     * Deletes the messages: into the trash, or for good when they are in it.
     */
    public void deleteMessages(Account account, String folderName, Message[] messages) throws MessagingException {
        // The store gets the trash folder's name along with the messages. The cache drops them
        // only after this call returns without an exception.
        account.getRemoteStore().getFolder(folderName).delete(messages, account.getTrashFolderName());
        forget(account, folderName, messages);
    }

    public void moveMessages(Account account, String folderName, Message[] messages, String destFolderName) throws MessagingException {
        StoreUris store = account.getRemoteStore();
        store.getFolder(folderName).moveMessages(messages, store.getFolder(destFolderName));
        forget(account, folderName, messages);
    }

    private void forget(Account account, String folderName, Message[] messages) {
        synchronized (mMessages) {
            List<Message> list = mMessages.get(key(account, folderName));
            if (null != list) {
                // removeAll matches by Message.equals and changes the cached list in place, which
                // is why getMessages hands out copies.
                list.removeAll(Arrays.asList(messages));
            }
        }
    }

    public void sendMessage(Account account, Message message) throws MessagingException {
        account.getRemoteStore().sendMessages(new Message[]{message});
    }

    public List<microsoft.exchange.webservices.data.core.c.b.f> getCalendarItems(Account account) throws MessagingException {
        // The cast throws ClassCastException for any other store type; resolveContacts below casts
        // the same way.
        return ((ExchangeEwsStore) account.getRemoteStore()).getCalendarItems();
    }

    public Address[] resolveContacts(Account account, String term) throws MessagingException {
        return ((ExchangeEwsStore) account.getRemoteStore()).resolveContacts(term);
    }
}
