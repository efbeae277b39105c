// Stand-in for the state of the app's own backend (users, tokens, organisations, discussions,
// bings, media, messages kept for offline users ...): held in memory, seeded from stubs/standin/seed.json,
// shared by the HTTP stand-in (Backend) and the IM stand-in (standin.im.ImServer).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** An issued access token: whose it is, and until when it is good (0 for no end). */
    public static class Token {
        public final String accessToken;
        public final String authToken;
        public final String userId;
        public final long expires;

        Token(String accessToken, String authToken, String userId, long expires) {
            this.accessToken = accessToken;
            this.authToken = authToken;
            this.userId = userId;
            this.expires = expires;
        }
    }

    /** An upload or stored file, kept by media id. */
    public static class Media {
        public String id;
        public String name;
        public long fileSize;
        public byte[] data = new byte[0];
        public long expireTime = -1;
        public boolean completed;
    }

    /** The IM side: who holds a connection, and handing a message to it. */
    public interface Delivery {
        boolean isConnected(String userId);

        /** false when the user holds no connection or the write failed */
        boolean deliver(String userId, JsonObject message);
    }

    public final JsonObject domain;
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, List<String>> contacts = new LinkedHashMap<>();
    /** user id -> the user's friends */
    public final Map<String, List<String>> friends = new LinkedHashMap<>();
    public final Map<String, JsonObject> organizations = new LinkedHashMap<>();
    /** org code -> the app list AppApi2.requestAppList gets for it */
    public final Map<String, JsonObject> apps = new LinkedHashMap<>();
    public final List<JsonObject> advertisements = new ArrayList<>();
    public final List<JsonObject> advertisementEvents = new ArrayList<>();
    public final JsonArray apks;
    public final JsonObject appMessages;
    public final Map<String, Media> medias = new LinkedHashMap<>();
    public final Map<String, JsonObject> panFiles = new LinkedHashMap<>();
    public final Map<String, JsonObject> discussions = new LinkedHashMap<>();
    /** discussion id -> user id -> that member's settings */
    public final Map<String, Map<String, JsonObject>> discussionSettings = new LinkedHashMap<>();
    /** qrcode id -> {"code": what the QR image says, "expire_time"} */
    public final Map<String, JsonObject> discussionQrcodes = new LinkedHashMap<>();
    /** discussion id -> user id -> READ, RECEIVED or UNRECEIVED */
    public final Map<String, Map<String, String>> readStatus = new LinkedHashMap<>();
    public final Map<String, JsonObject> bings = new LinkedHashMap<>();
    /** user id -> messages kept for that user, in delivery order */
    public final Map<String, List<JsonObject>> inbox = new LinkedHashMap<>();
    /** delivery id -> every post that passed, and who may read it */
    public final Map<String, JsonObject> allMessages = new LinkedHashMap<>();
    public final Map<String, java.util.Set<String>> messageReaders = new LinkedHashMap<>();
    /** user id -> target user id -> settings the user set for the target */
    public final Map<String, Map<String, JsonObject>> userSettings = new LinkedHashMap<>();
    public final Map<String, JsonObject> preferences = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    /** endpoint id -> user id */
    public final Map<String, String> endpoints = new LinkedHashMap<>();
    public final Map<String, String> keySeeds = new LinkedHashMap<>();
    /** ticket id -> user id */
    public final Map<String, String> tickets = new LinkedHashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final List<JsonObject> logs = new ArrayList<>();
    public final List<JsonObject> punches = new ArrayList<>();
    public final List<JsonObject> urlOperations = new ArrayList<>();
    public final Map<String, Long> loggedInBefore = new LinkedHashMap<>();
    /** user id -> wallet account (balance and bonus points in cents, mobile, pay password) */
    public final Map<String, JsonObject> wallets = new LinkedHashMap<>();

    public volatile Delivery delivery;

    private final AtomicLong sequence = new AtomicLong(1);

    public Store(Path seedFile) throws IOException {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        domain = seed.getAsJsonObject("domain");
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "user_id"), user.getAsJsonObject());
        }
        for (String part : new String[]{"contacts", "friends"}) {
            for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject(part).entrySet()) {
                List<String> ids = new ArrayList<>();
                entry.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
                ("contacts".equals(part) ? contacts : friends).put(entry.getKey(), ids);
            }
        }
        for (JsonElement org : seed.getAsJsonArray("organizations")) {
            organizations.put(str(org.getAsJsonObject(), "org_code"), org.getAsJsonObject());
        }
        seed.getAsJsonObject("apps").entrySet().forEach(e -> apps.put(e.getKey(), e.getValue().getAsJsonObject()));
        seed.getAsJsonArray("advertisements").forEach(ad -> advertisements.add(ad.getAsJsonObject()));
        apks = seed.getAsJsonArray("apks");
        appMessages = seed.getAsJsonObject("app_messages");
        for (JsonElement element : seed.getAsJsonArray("medias")) {
            JsonObject seedMedia = element.getAsJsonObject();
            Media media = new Media();
            media.id = str(seedMedia, "media_id");
            media.name = str(seedMedia, "name");
            media.data = str(seedMedia, "content").getBytes(StandardCharsets.UTF_8);
            media.fileSize = media.data.length;
            media.completed = true;
            medias.put(media.id, media);
        }
        if (seed.has("wallets")) {
            seed.getAsJsonObject("wallets").entrySet().forEach(e -> wallets.put(e.getKey(), e.getValue().getAsJsonObject()));
        }
        for (JsonElement file : seed.getAsJsonArray("pan")) {
            panFiles.put(str(file.getAsJsonObject(), "id"), file.getAsJsonObject());
        }
        for (JsonElement discussion : seed.getAsJsonArray("discussions")) {
            discussions.put(str(discussion.getAsJsonObject(), "discussion_id"), discussion.getAsJsonObject());
        }
    }

    public static String str(JsonObject object, String key) {
        JsonElement value = null == object ? null : object.get(key);
        return null == value || value.isJsonNull() ? null : value.getAsString();
    }

    public String newId(String prefix) {
        return prefix + "-" + sequence.getAndIncrement() + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    public synchronized JsonObject userByName(String username) {
        for (JsonObject user : users.values()) {
            if (username.equals(str(user, "username"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized Token issueToken(String userId, long lifetimeMillis) {
        long expires = 0 == lifetimeMillis ? 0 : System.currentTimeMillis() + lifetimeMillis;
        Token token = new Token(newId("at"), newId("auth"), userId, expires);
        tokens.put(token.accessToken, token);
        return token;
    }

    /** The token's holder, or null for an unknown or expired token. */
    public synchronized Token token(String accessToken) {
        Token token = null == accessToken ? null : tokens.get(accessToken);
        if (null == token || (0 != token.expires && token.expires < System.currentTimeMillis())) {
            return null;
        }
        return token;
    }

    public synchronized void revokeTokens(String userId) {
        tokens.values().removeIf(token -> token.userId.equals(userId));
    }

    /** The user's public fields, without password and verify code. */
    public synchronized JsonObject publicUser(String userId) {
        JsonObject user = users.get(userId);
        if (null == user) {
            return null;
        }
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("verify_code");
        copy.remove("special_view");
        copy.remove("agreement_signed");
        copy.addProperty("status", null == delivery || !isOnline(userId) ? "offline" : "online");
        return copy;
    }

    public boolean isOnline(String userId) {
        Delivery current = delivery;
        return null != current && current.isConnected(userId);
    }

    /** The user ids a post to `to` of type `toType` reaches, the sender left out. */
    public synchronized List<String> addressees(String from, String toType, String to) {
        List<String> ids = new ArrayList<>();
        if ("DISCUSSION".equalsIgnoreCase(toType)) {
            JsonObject discussion = discussions.get(to);
            if (null != discussion) {
                for (JsonElement member : discussion.getAsJsonArray("members")) {
                    String id = str(member.getAsJsonObject(), "user_id");
                    if (!id.equals(from)) {
                        ids.add(id);
                    }
                }
            }
        } else if ("BING".equalsIgnoreCase(toType)) {
            // a bing's replies and undo events go to its sender and its receivers
            JsonObject bing = bings.get(to);
            if (null != bing) {
                java.util.Set<String> all = new java.util.LinkedHashSet<>();
                all.add(str(bing, "from"));
                if (bing.has("members")) {
                    for (JsonElement member : bing.getAsJsonArray("members")) {
                        all.add(str(member.getAsJsonObject(), "user_id"));
                    }
                } else {
                    all.addAll(addressees(str(bing, "from"), str(bing, "to_type"), str(bing, "to")));
                }
                all.remove(from);
                ids.addAll(all);
            }
        } else if (users.containsKey(to)) {
            ids.add(to);
        }
        return ids;
    }

    /**
     * Hands a post to each addressee's open IM connection, and keeps it for the offline-message
     * endpoints of those who have none. Discussion posts set each member's read status.
     */
    public void post(JsonObject message) {
        String from = str(message, "from");
        String toType = str(message, "to_type");
        String to = str(message, "to");
        if (null == str(message, "delivery_id")) {
            message.addProperty("delivery_id", newId("msg"));
        }
        if (!message.has("delivery_time") || 0 == message.get("delivery_time").getAsLong()) {
            message.addProperty("delivery_time", System.currentTimeMillis());
        }
        boolean ack = "ACK".equalsIgnoreCase(str(message, "type"));
        List<String> addressees = addressees(from, toType, to);
        synchronized (this) {
            String id = str(message, "delivery_id");
            allMessages.put(id, message);
            java.util.Set<String> readers = messageReaders.computeIfAbsent(id, k -> new java.util.HashSet<>());
            readers.add(from);
            readers.addAll(addressees);
        }
        for (String userId : addressees) {
            if (ack && "DISCUSSION".equalsIgnoreCase(toType)) {
                continue;
            }
            Delivery current = delivery;
            boolean delivered = null != current && current.deliver(userId, message);
            synchronized (this) {
                if (!delivered) {
                    inbox.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
                }
                if ("DISCUSSION".equalsIgnoreCase(toType)) {
                    readStatus.computeIfAbsent(to, k -> new LinkedHashMap<>())
                            .put(userId, delivered ? "RECEIVED" : "UNRECEIVED");
                }
            }
        }
        if (ack && "DISCUSSION".equalsIgnoreCase(toType)) {
            synchronized (this) {
                readStatus.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, "READ");
            }
        }
    }

    /** Hands a post to the user's open IM connection, or keeps it for her offline messages. */
    public void postTo(String userId, JsonObject message) {
        Delivery current = delivery;
        if (null == current || !current.deliver(userId, message)) {
            synchronized (this) {
                inbox.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
            }
        }
    }

    /** The APPLYING org notices of the applications waiting at the orgs the user administers, as the IM server tells them at connect. */
    public synchronized List<JsonObject> applyingNotices(String adminId) {
        List<JsonObject> notices = new ArrayList<>();
        for (JsonObject org : organizations.values()) {
            if (!adminId.equals(str(org, "admin_id"))) {
                continue;
            }
            for (JsonElement applicant : org.getAsJsonArray("applyings")) {
                JsonObject user = users.get(applicant.getAsString());
                JsonObject addresser = new JsonObject();
                addresser.addProperty("user_id", str(user, "user_id"));
                addresser.addProperty("domain_id", str(user, "domain_id"));
                addresser.addProperty("name", str(user, "name"));
                JsonObject notice = new JsonObject();
                notice.addProperty("type", "NOTIFY");
                notice.addProperty("from", "org_notice");
                notice.addProperty("from_domain", str(user, "domain_id"));
                notice.addProperty("to", adminId);
                notice.addProperty("to_type", "USER");
                notice.addProperty("delivery_id", "apply-" + str(org, "org_code") + "-" + str(user, "user_id"));
                notice.addProperty("delivery_time", System.currentTimeMillis());
                notice.addProperty("operation", "APPLYING");
                notice.addProperty("org_code", str(org, "org_code"));
                notice.addProperty("org_name", str(org, "name"));
                notice.addProperty("org_logo", str(org, "logo"));
                notice.add("addresser", addresser);
                notices.add(notice);
            }
        }
        return notices;
    }

    /** A post the user sent or got, by delivery id; null when there is none the user may read. */
    public synchronized JsonObject findMessage(String userId, String deliveryId) {
        java.util.Set<String> readers = messageReaders.get(deliveryId);
        return null != readers && readers.contains(userId) ? allMessages.get(deliveryId) : null;
    }
}
