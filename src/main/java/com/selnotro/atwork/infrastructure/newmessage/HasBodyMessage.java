package com.selnotro.atwork.infrastructure.newmessage;

import com.selnotro.atwork.infrastructure.support.AppConfig2;

/**
 * A message with a JSON body.
 */
public abstract class HasBodyMessage extends Message {

    /**
     * Whether the body is AES-encrypted before it is sent: when the app encrypts message bodies.
     */
    public boolean shouldEncrypt() {
        return AppConfig2.encryptionEnabled;
    }
}
