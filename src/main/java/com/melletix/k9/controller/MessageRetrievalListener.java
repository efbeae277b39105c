/*
 * Hears when each fetched message starts and finishes, with its position in the total.
 */
package com.melletix.k9.controller;

import com.melletix.k9.mail.Message;

public interface MessageRetrievalListener {

    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);
}
