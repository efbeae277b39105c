/*
 * Holds one mail account's settings as plain fields with getters and setters. Preferences writes
 * whole Account objects to JSON with Gson, so each non-static, non-transient field here is part of
 * the stored form. The name falls back to the address, compression counts as on unless switched
 * off for a network type, and the folder names and storage id are fixed rather than stored.
 */
package com.melletix.k9;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.StoreUris;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A mail account: its address, the URIs of its store and transport, and its options. Preferences
 * keeps the accounts.
 */
public class Account implements Serializable {

    /**
     * Preferences finds accounts by this value, so it must stay stable; an account read back from
     * JSON takes the stored value in place of this fresh one.
     */
    private String mUuid = UUID.randomUUID().toString();

    private String mName;

    private String mEmail;

    private String mStoreUri;

    private String mTransportUri;

    private int mDeletePolicy;

    /**
     * How far back the calendar syncs: 0 = 3 days, 1 = a week, 2 = two weeks, 3 = a month, 4 = three months.
     */
    private int mSyncCalOption = 3;

    private final Map<String, Boolean> mCompression = new HashMap<>();

    private List<String> mFolderNames = new ArrayList<>();

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return null == mName ? mEmail : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getStoreUri() {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public String getTransportUri() {
        return mTransportUri;
    }

    public void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    public boolean useCompression(String networkType) {
        Boolean use = mCompression.get(networkType);
        // A network type with no entry counts as compressed: a null lookup gives true, so only an
        // explicit false turns compression off.
        return null == use || use;
    }

    public void setCompression(String networkType, boolean useCompression) {
        mCompression.put(networkType, useCompression);
    }

    public int getDeletePolicy() {
        return mDeletePolicy;
    }

    public void setDeletePolicy(int deletePolicy) {
        mDeletePolicy = deletePolicy;
    }

    public int getSyncCalOption() {
        return mSyncCalOption;
    }

    public void setSyncCalOption(int syncCalOption) {
        mSyncCalOption = syncCalOption;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in the account; setFolderNames
     * copies its argument instead.
     */
    public List<String> getFolderNames() {
        return mFolderNames;
    }

    public void setFolderNames(List<String> folderNames) {
        mFolderNames = new ArrayList<>(folderNames);
    }

    public String getLocalStorageProviderId() {
        return "InternalStorage";
    }

    public StoreUris getRemoteStore() throws MessagingException {
        return StoreUris.getRemoteInstance(this);
    }

    /**
     * These folder names are constants, the same for every account; MessageList falls back to the
     * inbox name when no folder is given.
     */
    public String getInboxFolderName() {
        return "INBOX";
    }

    public String getDraftsFolderName() {
        return "Drafts";
    }

    public String getOutboxFolderName() {
        return "Outbox";
    }

    public String getSentFolderName() {
        return "Sent";
    }

    public String getTrashFolderName() {
        return "Trash";
    }

    public String getSpamFolderName() {
        return "Spam";
    }

    public Identity getIdentity(int index) {
        return new Identity(getName(), mEmail);
    }

    /**
     * The identity sending from the address; null when the account has none for it.
     */
    public Identity findIdentity(Address address) {
        if (null != address && null != mEmail && mEmail.equalsIgnoreCase(address.getAddress())) {
            return getIdentity(0);
        }
        return null;
    }
}
