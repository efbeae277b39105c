/*
 * Encodes any message, including null, as a zero-length byte array.
 */
package com.selnotro.atwork.im.sdk.serializer;

import com.selnotro.atwork.im.sdk.MessageEncoder;
import com.selnotro.atwork.infrastructure.newmessage.Message;

public class EmptySerializer implements MessageEncoder {
    @Override
    public byte[] encode(Message message) {
        return new byte[]{};
    }
}
