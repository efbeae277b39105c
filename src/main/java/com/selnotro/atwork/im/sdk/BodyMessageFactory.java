package com.selnotro.atwork.im.sdk;

import com.selnotro.atwork.infrastructure.newmessage.HasBodyMessage;

/**
 * retrieve message body by passed type, convert raw byte to object known for upper application
 */
public interface BodyMessageFactory {

    /**
     * Implementations choose the concrete HasBodyMessage for type from the raw bytes.
     */
    HasBodyMessage createBodyMessage(int type, byte[] data);

}
