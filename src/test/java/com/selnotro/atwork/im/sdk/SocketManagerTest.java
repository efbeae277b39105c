package com.selnotro.atwork.im.sdk;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.infrastructure.newmessage.ConnectAckTypeMessage;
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
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketManagerTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * getInstance gives one manager shared by all tests in the class, which is why connect
     * replaces its connection and executor each time.
     */
    private final SocketManager manager = SocketManager.getInstance();

    /** Records what the receive loop hands over. */
    private static class Recorder implements MessageHandler {
        /**
         * Each slot keeps only the latest message of its kind. AtomicReference makes values set on
         * the receive-loop thread visible to the test thread that polls them.
         */
        final AtomicReference<ConnectAckTypeMessage> connectAck = new AtomicReference<>();
        final AtomicReference<PongMessage> pong = new AtomicReference<>();
        final AtomicReference<ChatPostMessage> chat = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        public void onPong(PongMessage message) { pong.set(message); }
        public void onCmd(CmdPostMessage message) { }
        public void onEvent(EventPostMessage message) { }
        public void onNotify(NotifyPostMessage message) { }
        public void onSystem(SystemPostMessage message) { }
        public void onVoip(VoipPostMessage message) { }
        public void onAck(AckPostMessage message) { }
        public void onBing(BingPostMessage message) { }
        public void onChatReceived(ChatPostMessage message) { chat.set(message); }
        /**
         * Both arguments go into one string, so a test can check the reconnect flag by its "true"
         * or "false" prefix.
         */
        public void onError(boolean reconnect, String reason) { error.set(reconnect + " " + reason); }
        public void onChatAck(ChatPostMessage message) { }
        public void onConnectAck(ConnectAckTypeMessage message) { connectAck.set(message); }
    }

    private static String endpoint(StandInSession session) {
        // Asks for a login endpoint as whichever user the session logged in last, then casts the
        // response to read the id that goes into the connect frame.
        LoginEndpointResponseJSON endpoint = (LoginEndpointResponseJSON) AuthApi.requestLogin(session.context, new LoginEndpointPostJson()).resultResponse;
        return endpoint.endpointResult.endpointId;
    }

    private static byte[] post(String from, String to, String deliveryId, String text) {
        TextChatMessage message = new TextChatMessage();
        message.deliveryId = deliveryId;
        message.from = from;
        message.to = to;
        message.mToType = ParticipantType.User;
        message.mBodyType = "TEXT";
        message.mContent = text;
        return new PayloadEncoder().encodeBody(message);
    }

    private static byte[] postFrame(String from, String to, String deliveryId, String text) {
        // The encoded body is turned into UTF-8 text because frame takes a string. The post goes
        // out as a type-6 frame, the same type the online test later reads off the other user's
        // socket.
        return frame(6, new String(post(from, to, deliveryId, text), StandardCharsets.UTF_8));
    }

    private Recorder connect(String endpointId) throws Exception {
        // A fresh client and a single-thread executor are installed before connect, so nothing
        // from an earlier test's closed socket is reused.
        manager.setConnection(new SocketClient());
        manager.setExecutor(new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
        manager.connect(session.context, null, new InetSocketAddress(AppConfig2.imHost, AppConfig2.imPort), false);
        Recorder recorder = new Recorder();
        // The receive loop blocks on the socket, so it runs on its own thread. Closing the manager
        // makes it throw, which just ends the thread.
        Thread loop = new Thread(() -> {
            try {
                manager.receiveLoop(recorder);
            } catch (Exception closed) {
                // the socket was closed
            }
        });
        // Daemon, so a loop still blocked when the run ends cannot keep the JVM alive.
        loop.setDaemon(true);
        loop.start();
        // The connect frame names the endpoint. The tests below show that the server answers a
        // known id with a connect ack and an unknown one with an error.
        manager.send(new Protocol(frame(1, "{\"endpoint_id\":\"" + endpointId + "\"}")));
        return recorder;
    }

    @After
    public void close() throws IOException {
        manager.close();
    }

    @Test
    public void theSessionIsAckedPingedAndPostsReachOfflineAndOnlineUsers() throws Exception {
        // Bob logs in first only to get his endpoint id. The later login as alice makes her the
        // user whose session opens the manager's connection.
        session.loginBob();
        String bobEndpoint = endpoint(session);
        session.loginAlice();
        Recorder alice = connect(endpoint(session));
        await(() -> null != alice.connectAck.get());
        assertTrue(manager.isConnected());
        // An empty type-4 frame is answered with a pong, which the receive loop passes to onPong.
        manager.send(new Protocol(frame(4, "")));
        await(() -> null != alice.pong.get());

        // bob has no connection: the post waits for his offline fetch
        manager.send(new Protocol(postFrame("u-alice", "u-bob", "chat-1", "are you there?")));
        await(() -> session.standIns.store.inbox.containsKey("u-bob"));

        // Bob connects through a raw socket, so his frames are read and written by hand.
        // Try-with-resources closes that socket before he logs in again.
        try (Socket bob = StandInSession.connectIm(bobEndpoint)) {
            DataInputStream in = new DataInputStream(bob.getInputStream());
            OutputStream out = bob.getOutputStream();

            // The status query reports bob online once his raw socket has connected with his
            // endpoint.
            assertTrue(new JSONObject(JsonFieldParser.extractResult(UserApi.getInstance().queryUserStatus(session.context, "u-bob", "demo").result)).getBoolean("online"));

            // online now: alice's next post arrives on bob's connection
            manager.send(new Protocol(postFrame("u-alice", "u-bob", "chat-2", "hello bob")));
            // Reads a frame by hand. The high four bits of the first byte give the type, the
            // second byte is skipped, and an unsigned big-endian two-byte length gives the body
            // size. readFully then waits until that many bytes have arrived.
            assertEquals(6, in.readUnsignedByte() >> 4);
            in.readUnsignedByte();
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            JSONObject relayed = new JSONObject(new String(body, StandardCharsets.UTF_8));
            assertEquals("chat-2", relayed.getString("delivery_id"));
            assertEquals("hello bob", relayed.getString("content"));

            // and bob's post reaches alice's receive loop
            out.write(postFrame("u-bob", "u-alice", "chat-3", "hi alice"));
            await(() -> null != alice.chat.get());
            ChatPostMessage received = alice.chat.get();
            assertEquals("chat-3", received.deliveryId);
            assertEquals("u-bob", received.from);
            assertEquals("TEXT", received.mBodyType);
        }

        // Logs in as bob again so the offline fetch runs with his credentials.
        session.loginBob();
        OfflineMessageResult offline = BingApi.fetchOfflineMessages(session.context, -1, 100);
        // Only chat-1 counts as offline: chat-2 went out live on bob's socket, and bob himself
        // sent chat-3.
        assertEquals(1, offline.offlineCount);
        assertEquals("chat-1", offline.postTypeMessages.get(0).deliveryId);
        assertEquals("u-alice", offline.postTypeMessages.get(0).from);
    }

    @Test
    public void anOpenConnectionIsWritableAndAClosedOneIsNot() throws Exception {
        session.loginAlice();
        Recorder alice = connect(endpoint(session));
        await(() -> null != alice.connectAck.get());
        assertTrue(manager.isWritable());
        manager.close();
        assertFalse(manager.isWritable());
    }

    @Test
    public void aConnectWithAnUnknownEndpointIsReset() throws Exception {
        session.loginAlice();
        // The auth API never issued this endpoint id, so the server rejects the connect frame.
        Recorder stranger = connect("no-such-endpoint");
        await(() -> null != stranger.error.get());
        // The "true" prefix means the error was reported with reconnect set, and no connect ack
        // was recorded.
        assertTrue(stranger.error.get().startsWith("true"));
        assertFalse(null != stranger.connectAck.get());
        assertNotNull(stranger.error.get());
    }
}
