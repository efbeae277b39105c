/*
 * Takes the high four bits of byte 0 as the frame type, 0 to 15.
 */
package com.selnotro.atwork.im.sdk.parser;

import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.im.sdk.socket.ProtocolStep;

public class TypeStep implements ProtocolStep {

    @Override
    public boolean process(Protocol protocol) throws Exception {

        //根据MC值 协议字段内容
        //offset: 0, len: 1
        int type = 0x00F0 & protocol.getContent()[0];
        // Shifting after the mask drops any sign extension; for example, 0x62 gives type 6.
        protocol.setType(type >> 4);

        return true;
    }
}
