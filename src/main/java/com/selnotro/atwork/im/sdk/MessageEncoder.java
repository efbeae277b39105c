/*
 * Encodes a whole Message to bytes, as BodyMessageEncoder does for bodies alone.
 */
package com.selnotro.atwork.im.sdk;

import com.selnotro.atwork.infrastructure.newmessage.Message;

public interface MessageEncoder {
    /**
     * 对SocketMessage进行编码
     */
    byte[] encode(Message socketMessage);
}
