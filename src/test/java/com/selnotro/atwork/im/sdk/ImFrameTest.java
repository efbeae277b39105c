/*
 * Builds IM frames byte by byte in the layout Protocol reads and checks the receive path three
 * ways. SocketManager.receiveLoop reads a stream and hands decoded messages to a MessageHandler
 * through an executor. The four ProtocolSteps parse one frame into type, QoS, digest, body and
 * message. ReadPacketTask turns an unreadable frame into onError with reconnect. setUp puts a key
 * seed on the login user's endpoint, which encrypted bodies depend on, and tearDown turns the
 * static encryption flag back off so one test's setting does not reach the next.
 */
package com.selnotro.atwork.im.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import com.selnotro.atwork.im.sdk.codec.PayloadDecoder;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.im.sdk.parser.DigestStep;
import com.selnotro.atwork.im.sdk.parser.MessageStep;
import com.selnotro.atwork.im.sdk.parser.QosStep;
import com.selnotro.atwork.im.sdk.parser.TypeStep;
import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.im.sdk.socket.ProtocolStep;
import com.selnotro.atwork.im.sdk.socket.ReadPacketTask;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.newmessage.ConnectAckTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ConnectRstTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ConnectTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.DisconnectTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.Message;
import com.selnotro.atwork.infrastructure.newmessage.PingMessage;
import com.selnotro.atwork.infrastructure.newmessage.PongMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.CmdPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.SystemPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImFrameTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BaseApplication.baseContext = context;
        // A body encrypted under one seed only decodes while that seed is set; the last test
        // relies on this by switching to seed-2.
        useKeySeed("seed-1");
    }

    @After
    public void tearDown() {
        // AppConfig2.encryptionEnabled is static and outlives the test, so it is reset here.
        AppConfig2.encryptionEnabled = false;
    }

    /**
     * Replaces the whole endpoint, so the new seed applies to the next encode or decode.
     */
    private void useKeySeed(String keySeed) {
        LoginUserInfo.EndPoint endPoint = new LoginUserInfo.EndPoint();
        endPoint.keySeed = keySeed;
        LoginUserInfo.getInstance().setEndPoint(context, endPoint);
    }

    /** A frame as Protocol lays it out: type and QoS, digest length and digest, body length and body. */
    private static byte[] frame(int type, int qos, byte[] digest, byte[] body) {
        // The frame has 4 fixed bytes: one for type and QoS, one for the digest length and two for
        // the body length. frame(6, 1, {7,8,9}, a 100-byte body) gives 4 + 3 + 100 = 107 bytes,
        // starting 0x61, 3, 7, 8, 9, 0x00, 0x64.
        ByteBuffer buffer = ByteBuffer.allocate(4 + digest.length + body.length);
        // The type sits in the high four bits and QoS in the low four, so both must be below 16;
        // the digest length must fit in one byte.
        buffer.put((byte) (type << 4 | qos)).put((byte) digest.length).put(digest);
        // ByteBuffer writes the short big-endian, high byte first.
        buffer.putShort((short) body.length).put(body);
        return buffer.array();
    }

    private static byte[] frame(int type, byte[] body) {
        // A frame with QoS 0 and an empty digest, which most cases here need.
        return frame(type, 0, new byte[0], body);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static ChatPostMessage chat(String deliveryId) {
        // Sets just the fields the round trip compares after decoding.
        ChatPostMessage message = new ChatPostMessage();
        message.deliveryId = deliveryId;
        message.from = "alice";
        message.to = "bob";
        message.mToType = ParticipantType.User;
        message.mBodyType = "TEXT";
        return message;
    }

    private static Protocol parse(byte[] frame) throws Exception {
        Protocol protocol = new Protocol(frame);
        // The steps run in the order of the frame's fields, and each must report success for the
        // frame to count as parsed.
        ProtocolStep[] steps = {new TypeStep(), new QosStep(), new DigestStep(), new MessageStep(new PayloadDecoder())};
        for (ProtocolStep step : steps) {
            assertTrue(step.process(protocol));
        }
        return protocol;
    }

    /** Names each callback with the class of its message, in the order they came. */
    private static class RecordingHandler implements MessageHandler {
        /**
         * The lists are synchronized because callbacks from receiveLoop run on the executor's
         * thread, not the test's.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

        private void record(String name, Message message) {
            calls.add(name);
            messages.add(message);
        }

        public void onPong(PongMessage m) { record("pong", m); }
        public void onCmd(CmdPostMessage m) { record("cmd", m); }
        public void onEvent(EventPostMessage m) { record("event", m); }
        public void onNotify(NotifyPostMessage m) { record("notify", m); }
        public void onSystem(SystemPostMessage m) { record("system", m); }
        public void onVoip(VoipPostMessage m) { record("voip", m); }
        public void onAck(AckPostMessage m) { record("ack", m); }
        public void onBing(BingPostMessage m) { record("bing", m); }
        public void onChatReceived(ChatPostMessage m) { record("chat", m); }
        public void onChatAck(ChatPostMessage m) { record("chatAck", m); }
        public void onConnectAck(ConnectAckTypeMessage m) { record("connectAck", m); }
        /**
         * Records a null message so that messages stays index-aligned with calls.
         */
        public void onError(boolean reconnect, String reason) { record("error reconnect=" + reconnect, null); }
    }

    /** A connection whose stream holds the given bytes and then fails, as a dropped socket does. */
    private static class FakeConnection implements SocketConnection {
        private final InputStream in;

        FakeConnection(byte[] bytes) {
            ByteArrayInputStream data = new ByteArrayInputStream(bytes);
            in = new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // Goes through the array read so the single-byte path hits the same end rule;
                    // & 0xff keeps the byte in 0..255.
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Once the bytes run out, a read throws EOFException rather than returning -1,
                    // which is how receiveLoop is made to end.
                    if (len > 0 && data.available() == 0) {
                        throw new EOFException();
                    }
                    return data.read(b, off, len);
                }
            };
        }

        /**
         * The receive path only reads, so connecting, writing and disconnecting do nothing here.
         */
        public void connect(Context ctx, Handler handler, InetSocketAddress address, int timeout, boolean secure) {
        }

        public OutputStream getOutputStream() {
            return null;
        }

        public InputStream getInputStream() {
            return in;
        }

        public boolean isWritable() {
            return true;
        }

        public boolean isConnected() {
            return true;
        }

        public void disconnect() {
        }
    }

    @Test
    public void receivedFramesAreDecodedAndHandedToTheirCallbacks() throws Exception {
        AppConfig2.encryptionEnabled = true;
        byte[] chatBody = new PayloadEncoder().encodeBody(chat("d-1"));
        // With encryption on, the encoded chat body must not show its delivery id in the clear.
        assertFalse(new String(chatBody, StandardCharsets.US_ASCII).contains("d-1"));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Four frames back to back: a pong, a bodiless ping, an encrypted chat with QoS 1 and a
        // 3-byte digest, then a connect ack.
        stream.write(frame(5, utf8("{}")));
        stream.write(frame(4, new byte[0]));
        stream.write(frame(6, 1, new byte[]{7, 8, 9}, chatBody));
        stream.write(frame(2, utf8("{}")));

        SocketManager manager = SocketManager.getInstance();
        manager.setConnection(new FakeConnection(stream.toByteArray()));
        // One thread with an unbounded queue runs the handler calls one at a time in the order
        // they were submitted, which keeps the order of the calls list fixed.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        manager.setExecutor(executor);
        RecordingHandler handler = new RecordingHandler();
        // The loop runs on the test thread until the stream throws at its end.
        assertThrows(EOFException.class, () -> manager.receiveLoop(handler));
        // Shutting down and waiting lets every queued callback finish before the lists are read.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));

        // the bodiless ping is skipped and the frames after it still line up
        assertEquals(List.of("pong", "chat", "connectAck"), handler.calls);
        // The chat is the second entry, right after the pong.
        ChatPostMessage received = (ChatPostMessage) handler.messages.get(1);
        assertEquals("d-1", received.deliveryId);
        assertEquals("alice", received.from);
        assertEquals(ParticipantType.User, received.mToType);
        assertEquals("TEXT", received.mBodyType);
    }

    @Test
    public void theStepsReadTypeQosDigestAndMessageOfEveryFrameType() throws Exception {
        // Each row holds a frame type, the message class it must yield and the body sent with it;
        // types 2 and 5 carry an empty JSON object.
        Object[][] cases = {
                {1, ConnectTypeMessage.class, new byte[0]},
                {2, ConnectAckTypeMessage.class, utf8("{}")},
                {3, ConnectRstTypeMessage.class, new byte[0]},
                {4, PingMessage.class, new byte[0]},
                {5, PongMessage.class, utf8("{}")},
                {15, DisconnectTypeMessage.class, new byte[0]},
        };
        for (Object[] c : cases) {
            byte[] body = (byte[]) c[2];
            // QoS 2 and digest {1,2,3} stay fixed, so each case also checks that those fields are
            // read back unchanged.
            Protocol protocol = parse(frame((Integer) c[0], 2, new byte[]{1, 2, 3}, body));
            assertEquals(c[0], protocol.getType());
            assertEquals(2, protocol.getQos());
            assertArrayEquals(new byte[]{1, 2, 3}, protocol.getDigest());
            assertArrayEquals(body, protocol.getBody());
            assertEquals(c[1], protocol.getMessage().getClass());
        }

        // a plain post body names its kind; one of no known kind, or a frame of no known type, gives no message
        byte[] plain = new PayloadEncoder().encodeBody(chat("d-2"));
        // Encryption is not turned on in this test, so the encoded body is plain JSON.
        assertTrue(new String(plain, StandardCharsets.UTF_8).startsWith("{"));
        assertEquals("d-2", ((ChatPostMessage) parse(frame(6, plain)).getMessage()).deliveryId);
        // a kind of chat goes as a chat, a bing as a bing
        TextChatMessage text = new TextChatMessage();
        // instanceof lets the decoded message be ChatPostMessage or a subclass of it.
        assertTrue(parse(frame(6, new PayloadEncoder().encodeBody(text))).getMessage() instanceof ChatPostMessage);
        assertEquals(BingPostMessage.class, parse(frame(6, new PayloadEncoder().encodeBody(new BingPostMessage()))).getMessage().getClass());
        // parse still requires every step to succeed, so an unknown kind or type yields a null
        // message rather than a failed step.
        assertNull(parse(frame(6, utf8("{\"type\":\"GOSSIP\",\"delivery_id\":\"d-3\"}"))).getMessage());
        assertNull(parse(frame(7, utf8("{}"))).getMessage());
    }

    @Test
    public void framesThatCannotBeReadReportAnErrorAndAskToReconnect() {
        // The body is encrypted under seed-1, and switching to seed-2 afterwards means it cannot
        // be decrypted when read.
        AppConfig2.encryptionEnabled = true;
        byte[] body = new PayloadEncoder().encodeBody(chat("d-4"));
        useKeySeed("seed-2");

        RecordingHandler handler = new RecordingHandler();
        // run is called directly, so each task finishes on the test thread before the next line
        // runs.
        new ReadPacketTask(frame(6, body), handler).run();
        byte[] truncated = frame(5, utf8("{\"a\":1}"));
        // The pong frame is 4 + 7 = 11 bytes; keeping 8 leaves 4 body bytes where the length field
        // promises 7.
        new ReadPacketTask(Arrays.copyOf(truncated, truncated.length - 3), handler).run();

        // Both the undecryptable chat and the short frame end in onError with reconnect true, and
        // neither reaches a message callback.
        assertEquals(List.of("error reconnect=true", "error reconnect=true"), handler.calls);
    }
}
