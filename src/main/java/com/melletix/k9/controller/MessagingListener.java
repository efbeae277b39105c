package com.melletix.k9.controller;

import com.melletix.k9.Account;
import com.melletix.k9.mail.Message;

import java.util.List;

/**
 * Hears how a mailbox sync or a folder listing goes; every method does nothing by default.
 */
public class MessagingListener {

    public void listFolders(Account account, List<String> folderNames) {
    }

    public void synchronizeMailboxFinished(Account account, String folder, List<Message> messages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }
}
