/*
 * Reads the body of a frame and builds the matching Message from the frame type. The body length
 * is a two-byte big-endian field placed right after the digest. This step therefore needs
 * DigestStep and TypeStep to have run first.
 */
package com.selnotro.atwork.im.sdk.parser;

import com.selnotro.atwork.im.sdk.BodyMessageFactory;
import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.im.sdk.socket.ProtocolStep;
import com.selnotro.atwork.infrastructure.newmessage.ConnectAckTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ConnectRstTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ConnectTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.DisconnectTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.Message;
import com.selnotro.atwork.infrastructure.newmessage.PingMessage;
import com.selnotro.atwork.infrastructure.newmessage.PongMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

import java.nio.ByteBuffer;

public class MessageStep implements ProtocolStep {

    private BodyMessageFactory decoder = null;

    public MessageStep(BodyMessageFactory decoder) {
        this.decoder = decoder;
    }

    @Override
    public boolean process(Protocol protocol) throws Exception {
        byte[] lengthBytes = new byte[2];

        // Example: with a 3-byte digest, the length field is at offsets 5–6 and the body starts at
        // offset 7.
        System.arraycopy(protocol.getContent(), 2 + protocol.getDigest().length, lengthBytes, 0, 2);
        // Masking turns the signed short into 0–65535, so bytes 0x80 0x00 give 32768 rather than
        // -32768.
        int length = ByteBuffer.wrap(lengthBytes).getShort() & 0xFFFF;

        byte[] body = new byte[length];
        System.arraycopy(protocol.getContent(), 4 + protocol.getDigest().length, body, 0, length);

        protocol.setBody(body);

        Message message = null;
        // The switches run in order, and each match overwrites message. Type 2 first goes through
        // the decoder, then the next switch replaces that result with ConnectAckTypeMessage parsed
        // from the body.
        switch (protocol.getType()) {
            case 6:
            case 2:
                message = decoder.createBodyMessage(protocol.getType(), body);
                break;

        }
        switch (protocol.getType()) {
            case 2:
                message = JsonUtil.fromJson(body, new ConnectAckTypeMessage());
                break;

        }

        switch (protocol.getType()) {
            case 3:
                message = new ConnectRstTypeMessage();
                break;
        }

        switch (protocol.getType()) {
            case 1:
                message = new ConnectTypeMessage();
                break;
        }

        switch (protocol.getType()) {
            case 4:
                message = new PingMessage();
                break;
        }

        switch (protocol.getType()) {
            case 5:
                message = JsonUtil.fromJson(body, new PongMessage());
                break;
        }

        switch (protocol.getType()) {
            case 15:
                message = new DisconnectTypeMessage();
                break;
        }

        // For a type that matches no case, message stays null.
        protocol.setMessage(message);

        return true;
    }
}
