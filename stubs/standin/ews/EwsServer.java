// Stand-in for an Exchange server's EWS endpoint (which can't be had here): serves the in-memory
// Mailbox over HTTP on the loopback address, to the EWS client stand-in in stubs/microsoft/exchange/webservices.
// Each request is a POST of one JSON operation ({"op": "findItems", ...}) with HTTP Basic credentials;
// wrong credentials are answered 401, as Exchange does. Any path serves, e.g. <url()> = http://127.0.0.1:<port>/ews/exchange.asmx.
package standin.ews;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves the Mailbox through a JDK HttpServer on the loopback address, with a single context for
 * every path and daemon threads from a cached pool. Each request runs through serve: the Basic
 * header is decoded and passed to mailbox.login to pick a Box, the body is parsed, and handle
 * dispatches on op while holding the mailbox lock, so only one request at a time touches the
 * Mailbox. Any exception becomes a 500 reply carrying the message under "error". folder and item
 * turn the model into JSON, and an item's headers are read from its MIME text up to the first
 * blank line. Messages are JSON throughout, unlike a real EWS endpoint, which exchanges SOAP XML.
 */
public class EwsServer {

    public final Mailbox mailbox;

    private HttpServer server;

    public EwsServer(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    public static EwsServer start(int port, Path seed) throws IOException {
        return new EwsServer(new Mailbox(seed)).start(port);
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public EwsServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-ews");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return this;
    }

    /** The EWS endpoint address, as the mail account's server field takes it. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/ews/exchange.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            Mailbox.Box box = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (null == box) {
                status = 401;
                reply = error("Unauthorized");
            } else {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (mailbox) {
                    reply = handle(box, request);
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (401 == status) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ews\"");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private Mailbox.Box authenticate(String header) {
        if (null == header || !header.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : mailbox.login(pair.substring(0, colon), pair.substring(colon + 1));
    }

    private JsonObject handle(Mailbox.Box box, JsonObject request) {
        String op = request.get("op").getAsString();
        JsonObject reply = new JsonObject();
        switch (op) {
            case "findFolders": {
                JsonArray folders = new JsonArray();
                for (Mailbox.Folder folder : box.folders) {
                    folders.add(folder(folder));
                }
                reply.add("folders", folders);
                return reply;
            }
            case "getFolder": {
                Mailbox.Folder folder = requireFolder(box, request.get("folder").getAsString());
                return folder(folder);
            }
            case "findItems": {
                Mailbox.Folder folder = requireFolder(box, request.get("folder").getAsString());
                int max = request.get("max").getAsInt();
                long since = request.has("since") ? request.get("since").getAsLong() : Long.MIN_VALUE;
                JsonArray items = new JsonArray();
                int total = 0;
                for (Mailbox.Item item : folder.items) {
                    if (item.date >= since && total++ < max) {
                        items.add(item(item, false));
                    }
                }
                reply.addProperty("total", total);
                reply.add("items", items);
                return reply;
            }
            case "getItem": {
                Mailbox.Item item = requireItem(box, request.get("id").getAsString());
                return item(item, request.has("mime") && request.get("mime").getAsBoolean());
            }
            case "getItems": {
                JsonArray items = new JsonArray();
                for (JsonElement id : request.getAsJsonArray("ids")) {
                    items.add(item(requireItem(box, id.getAsString()), false));
                }
                reply.add("items", items);
                return reply;
            }
            case "updateItem": {
                Mailbox.Item item = requireItem(box, request.get("id").getAsString());
                if (request.has("isRead")) {
                    item.read = request.get("isRead").getAsBoolean();
                }
                return item(item, false);
            }
            case "deleteItem": {
                String id = request.get("id").getAsString();
                if (!mailbox.delete(box, id, "HardDelete".equals(request.get("mode").getAsString()))) {
                    throw new IllegalArgumentException("The specified object was not found in the store. " + id);
                }
                return reply;
            }
            case "moveItems": {
                Mailbox.Folder folder = requireFolder(box, request.get("folder").getAsString());
                for (JsonElement id : request.getAsJsonArray("ids")) {
                    mailbox.move(box, requireItem(box, id.getAsString()), folder);
                }
                return reply;
            }
            case "sendItem": {
                Mailbox.Item item = new Mailbox.Item();
                item.subject = request.has("subject") && !request.get("subject").isJsonNull() ? request.get("subject").getAsString() : null;
                item.body = request.has("body") ? request.get("body").getAsString() : "";
                item.bodyType = request.has("bodyType") ? request.get("bodyType").getAsString() : "HTML";
                readAddresses(request, "to", item.to);
                readAddresses(request, "cc", item.cc);
                readAddresses(request, "bcc", item.bcc);
                if (request.has("attachments")) {
                    for (JsonElement e : request.getAsJsonArray("attachments")) {
                        JsonObject a = e.getAsJsonObject();
                        item.attachments.add(new Mailbox.Attachment(a.get("name").getAsString(), Base64.getDecoder().decode(a.get("content").getAsString())));
                    }
                }
                mailbox.send(box, item);
                return reply;
            }
            case "findAppointments": {
                long start = request.get("start").getAsLong();
                long end = request.get("end").getAsLong();
                JsonArray items = new JsonArray();
                for (Mailbox.Item item : box.folder("Calendar").items) {
                    if (item.end >= start && item.start <= end) {
                        items.add(item(item, false));
                    }
                }
                reply.add("items", items);
                return reply;
            }
            case "resolveName": {
                JsonArray resolutions = new JsonArray();
                for (Mailbox.Address address : mailbox.resolve(request.get("term").getAsString())) {
                    resolutions.add(Mailbox.address(address));
                }
                reply.add("resolutions", resolutions);
                return reply;
            }
            default:
                throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private static void readAddresses(JsonObject request, String name, List<Mailbox.Address> into) {
        if (!request.has(name)) {
            return;
        }
        for (JsonElement e : request.getAsJsonArray(name)) {
            JsonObject a = e.getAsJsonObject();
            into.add(new Mailbox.Address(a.has("name") && !a.get("name").isJsonNull() ? a.get("name").getAsString() : null, a.get("address").getAsString()));
        }
    }

    private static Mailbox.Folder requireFolder(Mailbox.Box box, String name) {
        Mailbox.Folder folder = box.folder(name);
        if (null == folder) {
            throw new IllegalArgumentException("The specified folder could not be found in the store. " + name);
        }
        return folder;
    }

    private static Mailbox.Item requireItem(Mailbox.Box box, String id) {
        Mailbox.Item item = box.item(id);
        if (null == item) {
            throw new IllegalArgumentException("The specified object was not found in the store. " + id);
        }
        return item;
    }

    private static JsonObject folder(Mailbox.Folder folder) {
        JsonObject o = new JsonObject();
        o.addProperty("id", folder.id);
        o.addProperty("name", folder.name);
        o.addProperty("kind", folder.kind);
        return o;
    }

    private static JsonObject item(Mailbox.Item item, boolean withMime) {
        JsonObject o = new JsonObject();
        o.addProperty("id", item.id);
        o.addProperty("subject", item.subject);
        o.addProperty("isRead", item.read);
        o.addProperty("isDraft", item.draft);
        o.addProperty("date", item.date);
        o.addProperty("size", null == item.mime ? item.body.length() : item.mime.length());
        if (null != item.from) {
            o.add("from", Mailbox.address(item.from));
        }
        o.add("to", Mailbox.addresses(item.to));
        o.add("cc", Mailbox.addresses(item.cc));
        o.add("bcc", Mailbox.addresses(item.bcc));
        JsonArray headers = new JsonArray();
        if (null != item.mime) {
            for (String line : item.mime.substring(0, item.mime.indexOf("\r\n\r\n")).split("\r\n")) {
                int colon = line.indexOf(':');
                JsonObject header = new JsonObject();
                header.addProperty("name", line.substring(0, colon));
                header.addProperty("value", line.substring(colon + 1).trim());
                headers.add(header);
            }
        }
        o.add("headers", headers);
        if (0 != item.start) {
            o.addProperty("start", item.start);
            o.addProperty("end", item.end);
            o.addProperty("location", item.location);
        }
        if (withMime && null != item.mime) {
            o.addProperty("mime", Base64.getEncoder().encodeToString(item.mime.getBytes(StandardCharsets.UTF_8)));
        }
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
