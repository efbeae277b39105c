package com.melletix.k9.activity;

import com.melletix.k9.mail.Flag;

import java.io.Serializable;

/**
 * Names one message: its account, folder and uid, and the flag to set when it is opened.
 */
public class MessageReference implements Serializable {

    /** The account uuid. */
    public String accountUuid;

    /** The folder name. */
    public String folderName;

    public String uid;

    /** The flag to set on opening. */
    public Flag flag;
}
