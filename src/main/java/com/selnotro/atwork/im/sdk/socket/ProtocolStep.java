package com.selnotro.atwork.im.sdk.socket;

import com.selnotro.atwork.im.sdk.protocol.Protocol;

/**
 * One step of parsing a received frame: reads its part of the raw bytes into the Protocol.
 */
public interface ProtocolStep {

    /**
     * @return false to stop parsing this frame
     */
    boolean process(Protocol protocol) throws Exception;
}
