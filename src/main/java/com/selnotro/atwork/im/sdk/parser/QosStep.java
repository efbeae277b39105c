/*
 * Takes the low four bits of byte 0 as the QoS level, 0 to 15.
 */
package com.selnotro.atwork.im.sdk.parser;

import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.im.sdk.socket.ProtocolStep;

/**
 * qos 服务质量
 */
public class QosStep implements ProtocolStep {

    /**
     *
     * offset: 0, len: 1
     */
    @Override
    public boolean process(Protocol protocol) throws Exception {
        // Example: first byte 0x62 gives qos 2.
        int qos = 0x000F & protocol.getContent()[0];

        protocol.setQos(qos);
        return true;
    }
}
