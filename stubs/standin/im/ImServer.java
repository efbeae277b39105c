// Stand-in for the app's IM server, the far end of im/sdk's SocketManager over TCP. Speaks the
// frame format of im/sdk (im.sdk.protocol.Protocol): byte 0 type << 4 | QoS, byte 1 digest
// length n, n digest bytes, two-byte big-endian body length, body. Types as im.sdk.parser.MessageStep
// reads them: 1 connect, 2 connect-ack, 3 connect-reset, 4 ping, 5 pong, 6 post, 15 disconnect.
// A connect's body is {"endpoint_id": ...} from the backend's endpoint login; posts (JSON bodies
// with "to" and "to_type") are relayed to the addressees' connections, and what can't be delivered
// is kept for the backend's offline-message endpoints (Store.post). Each post (other than an ACK)
// is acknowledged to its sender with an ACK post (ack_type SERVER, ack_ids [its delivery_id]).
// At connect, an org's admin is told of each application waiting at the org (Store.applyingNotices).
package standin.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.backend.Store;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer implements Store.Delivery {

    public static final int CONNECT = 1;
    public static final int CONNECT_ACK = 2;
    public static final int CONNECT_RST = 3;
    public static final int PING = 4;
    public static final int PONG = 5;
    public static final int POST = 6;
    public static final int DISCONNECT = 15;

    private final Store store;
    private final Map<String, List<Connection>> online = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    public ImServer(Store store) {
        this.store = store;
        store.delivery = this;
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public ImServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "standin-im-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public String host() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (List<Connection> connections : online.values()) {
            for (Connection connection : connections) {
                connection.close();
            }
        }
        online.clear();
    }

    @Override
    public boolean isConnected(String userId) {
        List<Connection> connections = online.get(userId);
        return null != connections && !connections.isEmpty();
    }

    @Override
    public boolean deliver(String userId, JsonObject message) {
        boolean delivered = false;
        for (Connection connection : online.getOrDefault(userId, new CopyOnWriteArrayList<>())) {
            delivered |= connection.send(POST, message.toString());
        }
        return delivered;
    }

    /** The server's ACK of a post it took, to its sender: the post's delivery id and time. */
    static JsonObject serverAck(String userId, JsonObject message) {
        JsonObject ack = new JsonObject();
        ack.addProperty("type", "ACK");
        ack.addProperty("ack_type", "SERVER");
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(Store.str(message, "delivery_id"));
        ack.add("ack_ids", ids);
        ack.addProperty("delivery_id", "ack-" + Store.str(message, "delivery_id"));
        ack.addProperty("delivery_time", message.get("delivery_time").getAsLong());
        ack.addProperty("to", userId);
        ack.addProperty("to_type", "USER");
        return ack;
    }

    /** One frame: type and QoS in the first byte, an empty digest, the body. */
    public static byte[] frame(int type, String body) {
        byte[] bytes = null == body ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[4 + bytes.length];
        frame[0] = (byte) (type << 4);
        frame[1] = 0;
        frame[2] = (byte) (bytes.length >> 8);
        frame[3] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 4, bytes.length);
        return frame;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket);
                Thread reader = new Thread(connection::readLoop, "standin-im-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private class Connection {
        final Socket socket;
        String userId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized boolean send(int type, String body) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame(type, body));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int head = in.readUnsignedByte();
                    int digestLength = in.readUnsignedByte();
                    in.skipBytes(digestLength);
                    int bodyLength = in.readUnsignedShort();
                    byte[] body = new byte[bodyLength];
                    in.readFully(body);
                    if (!handle(head >> 4, new String(body, StandardCharsets.UTF_8))) {
                        break;
                    }
                }
            } catch (IOException closed) {
                // the client went away
            } finally {
                if (null != userId) {
                    List<Connection> connections = online.get(userId);
                    if (null != connections) {
                        connections.remove(this);
                    }
                }
                close();
            }
        }

        /** false ends the connection */
        boolean handle(int type, String body) {
            if (CONNECT == type) {
                String endpointId = null;
                try {
                    endpointId = Store.str(JsonParser.parseString(body).getAsJsonObject(), "endpoint_id");
                } catch (Exception notJson) {
                    // no endpoint: refused below
                }
                String user;
                synchronized (store) {
                    user = null == endpointId ? null : store.endpoints.get(endpointId);
                }
                if (null == user) {
                    send(CONNECT_RST, "{\"reason\":\"unknown endpoint\"}");
                    return false;
                }
                userId = user;
                online.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(this);
                JsonObject ack = new JsonObject();
                ack.addProperty("user_id", userId);
                ack.addProperty("endpoint_id", endpointId);
                ack.addProperty("time", System.currentTimeMillis());
                send(CONNECT_ACK, ack.toString());
                for (JsonObject notice : store.applyingNotices(userId)) {
                    send(POST, notice.toString());
                }
                return true;
            }
            if (null == userId) {
                send(CONNECT_RST, "{\"reason\":\"connect first\"}");
                return false;
            }
            if (PING == type) {
                send(PONG, "{\"time\":" + System.currentTimeMillis() + "}");
            } else if (POST == type) {
                JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                message.addProperty("from", userId);
                store.post(message);
                if (!"ACK".equalsIgnoreCase(Store.str(message, "type"))) {
                    send(POST, serverAck(userId, message).toString());
                }
            } else if (DISCONNECT == type) {
                return false;
            }
            return true;
        }
    }
}
