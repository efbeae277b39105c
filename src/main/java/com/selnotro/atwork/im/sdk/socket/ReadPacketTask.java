/*
 * Turns one raw frame into a Message and routes it. run wraps the bytes in a Protocol and passes
 * it through four parser steps in order, each filling in more of the Protocol. dispatch then calls
 * one MessageHandler method chosen by the message's class. A parse failure is reported through
 * onError, and nothing is dispatched for that frame.
 */
package com.selnotro.atwork.im.sdk.socket;

import com.selnotro.atwork.im.sdk.MessageHandler;
import com.selnotro.atwork.im.sdk.codec.PayloadDecoder;
import com.selnotro.atwork.im.sdk.parser.DigestStep;
import com.selnotro.atwork.im.sdk.parser.MessageStep;
import com.selnotro.atwork.im.sdk.parser.QosStep;
import com.selnotro.atwork.im.sdk.parser.TypeStep;
import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.infrastructure.newmessage.ConnectAckTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ConnectRstTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.DisconnectTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.Message;
import com.selnotro.atwork.infrastructure.newmessage.PongMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.CmdPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.SystemPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.utils.Logger;

/**
 * Parses one received frame (type, QoS, digest, then the message) and hands the message to the
 * MessageHandler callback of its kind. Runs on the receive pool, off the reading thread.
 */
public class ReadPacketTask implements Runnable {

    private static final String TAG = "IM_SOCKET";

    private final byte[] data;

    private final MessageHandler handler;

    public ReadPacketTask(byte[] data, MessageHandler handler) {
        this.data = data;
        this.handler = handler;
    }

    @Override
    public void run() {
        Protocol protocol = new Protocol(data);
        // The order matches the frame layout in Protocol: type and QoS from byte 0, then the
        // digest, then the body that MessageStep decodes. The steps are created anew for each
        // frame, so no step state carries over between frames.
        ProtocolStep[] steps = new ProtocolStep[]{
                new TypeStep(),
                new QosStep(),
                new DigestStep(),
                new MessageStep(new PayloadDecoder())
        };

        try {
            for (ProtocolStep step : steps) {
                // A step returning false ends the task quietly: no message is dispatched and
                // onError is not called.
                if (!step.process(protocol)) {
                    return;
                }
            }
        } catch (Exception e) {
            // If the failure came before TypeStep set the type, getType() returns the int default
            // of 0.
            Logger.logException(TAG, "frame of type " + protocol.getType() + " could not be parsed", e);
            // Every parse exception is reported with the flag true, the same value a server reset
            // passes below, and the frame is then dropped.
            handler.onError(true, "frame could not be parsed: " + e.getMessage());
            return;
        }

        // Reached only when all four steps returned true.
        dispatch(protocol.getMessage());
    }

    private void dispatch(Message message) {
        // MessageStep leaves the message null for an unknown type, so such frames end here with no
        // callback.
        if (null == message) {
            return;
        }
        // The checks run top to bottom and the first matching class wins, so a message that is an
        // instance of several listed classes goes to the earliest branch.
        if (message instanceof PongMessage) {
            handler.onPong((PongMessage) message);
        } else if (message instanceof ConnectAckTypeMessage) {
            handler.onConnectAck((ConnectAckTypeMessage) message);
        } else if (message instanceof ConnectRstTypeMessage) {
            // A reset and a disconnect both become errors, told apart only by the boolean: true
            // for a reset, false for a disconnect.
            handler.onError(true, "connection reset by the server");
        } else if (message instanceof DisconnectTypeMessage) {
            handler.onError(false, "disconnected by the server");
        } else if (message instanceof BingPostMessage) {
            handler.onBing((BingPostMessage) message);
        } else if (message instanceof AckPostMessage) {
            handler.onAck((AckPostMessage) message);
        } else if (message instanceof ChatPostMessage) {
            handler.onChatReceived((ChatPostMessage) message);
        } else if (message instanceof CmdPostMessage) {
            handler.onCmd((CmdPostMessage) message);
        } else if (message instanceof EventPostMessage) {
            handler.onEvent((EventPostMessage) message);
        } else if (message instanceof NotifyPostMessage) {
            handler.onNotify((NotifyPostMessage) message);
        } else if (message instanceof SystemPostMessage) {
            handler.onSystem((SystemPostMessage) message);
        } else if (message instanceof VoipPostMessage) {
            // A message of any other class falls through every branch and is ignored.
            handler.onVoip((VoipPostMessage) message);
        }
    }
}
