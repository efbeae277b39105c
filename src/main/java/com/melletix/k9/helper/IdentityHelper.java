/*
 * Chooses which account identity a message was addressed to. The first To recipient that matches
 * an identity wins, then the first Cc match. The account's first identity is used when nothing
 * matches or reading the recipients fails.
 */
package com.melletix.k9.helper;

import android.util.Log;

import com.melletix.k9.Account;
import com.melletix.k9.Identity;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;

public class IdentityHelper {
    public static Identity findIdentityForMessage(Account account, Message message) {
        Identity identity = null;
        try {
            Address[] to = message.getRecipients(Message.RecipientType.TO);
            for (Address address : to) {
                Identity identityCandidate = account.findIdentity(address);
                if (identityCandidate != null) {
                    identity = identityCandidate;
                    break;
                }
            }
            if (identity == null) {
                Address[] cc = message.getRecipients(Message.RecipientType.CC);
                if (cc.length > 0) {
                    for (Address address : cc) {
                        Identity identityCandidate = account.findIdentity(address);
                        if (identityCandidate != null) {
                            identity = identityCandidate;
                            break;
                        }
                    }
                }
            }

        } catch (MessagingException e) {
            // The failure is only logged; identity is still null at this point, so the fallback
            // below applies.
            Log.w("k9", "Error finding the identity this message was sent to", e);
        }
        if (identity == null) {
            // Index 0 is the account's first identity. It is used, for example, when the account
            // appears in neither To nor Cc.
            identity = account.getIdentity(0);
        }
        return identity;
    }
}
