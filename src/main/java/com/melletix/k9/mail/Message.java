package com.melletix.k9.mail;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public abstract class Message {

    public enum RecipientType {
        TO,
        CC,
        BCC
    }

    protected String mUid;

    protected Folder mFolder;

    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    private Date mInternalDate;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject) throws MessagingException;

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from) throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;

    public abstract String getMessageId() throws MessagingException;

    public abstract Body getBody();

    public abstract boolean hasAttachments();

    public abstract int getSize();

    public void delete(String trashFolderName) throws MessagingException {
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    /**
     * Changes the flag here only; stores override setFlag to send the change to the server too.
     */
    public void setFlagInternal(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        setFlagInternal(flag, set);
    }

    public void addFlag(Flag flag) {
        setFlagInternal(flag, true);
    }
}
