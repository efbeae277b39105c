/*
 * Reads the digest of a frame: byte 1 gives its length, and that many bytes from offset 2 are
 * stored on the protocol.
 */
package com.selnotro.atwork.im.sdk.parser;

import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.im.sdk.socket.ProtocolStep;

public class DigestStep implements ProtocolStep {

    /**
     * 根据mc值 domain字段内容
     * <p/>
     * offset: 1, len: 1
     *
     * @throws Exception
     */
    @Override
    public boolean process(Protocol protocol) throws Exception {
        // Bytes are signed, so values above 127 read as negative and the allocation below throws
        // NegativeArraySizeException.
        byte length = protocol.getContent()[1];


        byte[] digest = new byte[length];
        System.arraycopy(protocol.getContent(), 2, digest, 0, length);

        protocol.setDigest(digest);

        return true;
    }
}
