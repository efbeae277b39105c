// Stand-in for an Exchange server's mailboxes (which can't be had here): one per seed user
// (stubs/standin/seed.json "users": email, name, password), held in memory, with the usual folders,
// messages kept with their MIME content, read flags, calendar items and name resolution.
// EwsServer serves it over HTTP to the EWS client stand-in (stubs/microsoft/exchange/webservices).
package standin.ews;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * An in-memory mail store that holds one Box for each seed user with an email address, keyed by
 * the lower-cased address. Each Box has the same eleven folders. Callers log in, then send, move,
 * delete or resolve names through the Mailbox methods, which are synchronized on the Mailbox; the
 * Box lookups they use are not synchronized themselves. Unlike an Exchange server, nothing is kept
 * after the process ends, and every mailbox starts with a welcome mail in its Inbox and a meeting
 * for the next day in its Calendar.
 */
public class Mailbox {

    public static class Address {
        public final String name;
        public final String address;

        public Address(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    public static class Attachment {
        public final String name;
        public final byte[] content;

        public Attachment(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    public static class Item {
        public final String id = "item-" + UUID.randomUUID();
        public String subject;
        public String body = "";
        public String bodyType = "HTML";
        public boolean read;
        public boolean draft;
        public long date = System.currentTimeMillis();
        public Address from;
        public final List<Address> to = new ArrayList<>();
        public final List<Address> cc = new ArrayList<>();
        public final List<Address> bcc = new ArrayList<>();
        public final List<Attachment> attachments = new ArrayList<>();
        public String mime;
        /** Calendar items only. */
        public long start;
        public long end;
        public String location;
    }

    public static class Folder {
        public final String id = "folder-" + UUID.randomUUID();
        public final String name;
        /** The well-known name (Inbox, SentItems ...), or null for a user folder. */
        public final String wellKnown;
        /** folder, calendar, contacts or tasks */
        public final String kind;
        public final List<Item> items = new ArrayList<>();

        Folder(String name, String wellKnown, String kind) {
            this.name = name;
            this.wellKnown = wellKnown;
            this.kind = kind;
        }
    }

    public static class Box {
        public final String email;
        public final String name;
        public final String password;
        public final List<Folder> folders = new ArrayList<>();

        Box(String email, String name, String password) {
            this.email = email;
            this.name = name;
            this.password = password;
            // Every box also gets a user folder named Projects, which has no well-known name, so
            // folder() finds it only by id; Exchange does not create such a folder in new
            // mailboxes.
            String[][] folders = {
                    {"Inbox", "Inbox", "folder"}, {"Drafts", "Drafts", "folder"}, {"Sent Items", "SentItems", "folder"},
                    {"Deleted Items", "DeletedItems", "folder"}, {"Outbox", "Outbox", "folder"},
                    {"Junk E-Mail", "JunkEmail", "folder"}, {"Notes", "Notes", "folder"},
                    {"Calendar", "Calendar", "calendar"}, {"Contacts", "Contacts", "contacts"},
                    {"Tasks", "Tasks", "tasks"}, {"Projects", null, "folder"}};
            for (String[] f : folders) {
                this.folders.add(new Folder(f[0], f[1], f[2]));
            }
        }

        public Folder folder(String wellKnownOrId) {
            for (Folder folder : folders) {
                if (wellKnownOrId.equals(folder.wellKnown) || wellKnownOrId.equals(folder.id)) {
                    return folder;
                }
            }
            return null;
        }

        public Folder folderOf(String itemId) {
            for (Folder folder : folders) {
                for (Item item : folder.items) {
                    if (item.id.equals(itemId)) {
                        return folder;
                    }
                }
            }
            return null;
        }

        public Item item(String itemId) {
            Folder folder = folderOf(itemId);
            if (null == folder) {
                return null;
            }
            for (Item item : folder.items) {
                if (item.id.equals(itemId)) {
                    return item;
                }
            }
            return null;
        }
    }

    private final Map<String, Box> boxes = new LinkedHashMap<>();

    /** Mailboxes for the seed's users that have an email address; each inbox holds a welcome mail, each calendar a meeting tomorrow. */
    public Mailbox(Path seed) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!user.has("email")) {
                continue;
            }
            Box box = new Box(user.get("email").getAsString(), user.get("name").getAsString(), user.get("password").getAsString());
            boxes.put(box.email.toLowerCase(Locale.US), box);
        }
        for (Box box : boxes.values()) {
            Item welcome = new Item();
            welcome.subject = "Welcome";
            welcome.body = "<p>Your mailbox is ready.</p>";
            welcome.from = new Address("IT Desk", "it@" + box.email.substring(box.email.indexOf('@') + 1));
            welcome.to.add(new Address(box.name, box.email));
            welcome.mime = mime(welcome);
            box.folder("Inbox").items.add(welcome);
            Item meeting = new Item();
            meeting.subject = "Team meeting";
            meeting.start = System.currentTimeMillis() + 24 * 3600 * 1000L;
            meeting.end = meeting.start + 3600 * 1000L;
            meeting.location = "Room 1";
            meeting.from = new Address(box.name, box.email);
            box.folder("Calendar").items.add(meeting);
        }
    }

    /**
     * The mailbox of the user name ("bob", "bob@demo.test" or "DOMAIN\bob") when the password is
     * its own; else null.
     */
    public synchronized Box login(String username, String password) {
        if (null == username) {
            return null;
        }
        // A DOMAIN\ prefix is dropped and the domain itself is never checked. The first box whose
        // full address or local part matches and whose password is equal wins, so two boxes
        // sharing a local part resolve to the earlier seed entry.
        String name = username.contains("\\") ? username.substring(username.indexOf('\\') + 1) : username;
        for (Box box : boxes.values()) {
            String local = box.email.substring(0, box.email.indexOf('@'));
            if ((box.email.equalsIgnoreCase(name) || local.equalsIgnoreCase(name)) && box.password.equals(password)) {
                return box;
            }
        }
        return null;
    }

    public synchronized Box box(String email) {
        return null == email ? null : boxes.get(email.toLowerCase(Locale.US));
    }

    public synchronized List<Box> boxes() {
        return new ArrayList<>(boxes.values());
    }

    /**
     * Sends the item: a copy in the Inbox of each recipient with a mailbox here, and one in the
     * sender's Sent Items (read).
     */
    public synchronized void send(Box sender, Item item) {
        item.from = new Address(sender.name, sender.email);
        item.date = System.currentTimeMillis();
        item.mime = mime(item);
        List<Address> recipients = new ArrayList<>(item.to);
        recipients.addAll(item.cc);
        recipients.addAll(item.bcc);
        // Only recipients with a box in this map get a copy. Any other address is skipped without
        // a bounce or an outside delivery, unlike Exchange, which would route the mail or report
        // it undeliverable.
        for (Address recipient : recipients) {
            Box box = box(recipient.address);
            if (null != box) {
                box.folder("Inbox").items.add(0, copy(item, false));
            }
        }
        sender.folder("SentItems").items.add(0, copy(item, true));
    }

    private static Item copy(Item item, boolean read) {
        Item copy = new Item();
        copy.subject = item.subject;
        copy.body = item.body;
        copy.bodyType = item.bodyType;
        copy.read = read;
        copy.date = item.date;
        copy.from = item.from;
        copy.to.addAll(item.to);
        copy.cc.addAll(item.cc);
        copy.attachments.addAll(item.attachments);
        copy.mime = item.mime;
        return copy;
    }

    /** Moves the item to the Deleted Items folder, or removes it for good with hard. */
    public synchronized boolean delete(Box box, String itemId, boolean hard) {
        Folder folder = box.folderOf(itemId);
        if (null == folder) {
            return false;
        }
        Item item = box.item(itemId);
        folder.items.remove(item);
        if (!hard && !"DeletedItems".equals(folder.wellKnown)) {
            box.folder("DeletedItems").items.add(0, item);
        }
        return true;
    }

    /** Moves the item into the folder, at its top. */
    public synchronized void move(Box box, Item item, Folder folder) {
        box.folderOf(item.id).items.remove(item);
        folder.items.add(0, item);
    }

    /** The users whose name or address holds the term, ignoring case. */
    public synchronized List<Address> resolve(String term) {
        List<Address> result = new ArrayList<>();
        String t = term.toLowerCase(Locale.US);
        for (Box box : boxes.values()) {
            if (box.email.toLowerCase(Locale.US).contains(t) || box.name.toLowerCase(Locale.US).contains(t)) {
                result.add(new Address(box.name, box.email));
            }
        }
        return result;
    }

    /** The item as an RFC 822 message: multipart/mixed when it has attachments. */
    static String mime(Item item) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("Message-ID: <").append(item.id).append("@ews.standin>\r\n");
        sb.append("Date: ").append(format.format(new Date(item.date))).append("\r\n");
        if (null != item.from) {
            sb.append("From: ").append(header(item.from)).append("\r\n");
        }
        appendList(sb, "To", item.to);
        appendList(sb, "Cc", item.cc);
        sb.append("Subject: ").append(word(null == item.subject ? "" : item.subject)).append("\r\n");
        sb.append("MIME-Version: 1.0\r\n");
        String type = "HTML".equalsIgnoreCase(item.bodyType) ? "text/html" : "text/plain";
        String text = "Content-Type: " + type + "; charset=utf-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + base64(item.body.getBytes(StandardCharsets.UTF_8));
        if (item.attachments.isEmpty()) {
            return sb.append(text).toString();
        }
        String boundary = "----=_Part_" + UUID.randomUUID();
        sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        sb.append("--").append(boundary).append("\r\n").append(text);
        for (Attachment attachment : item.attachments) {
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Type: application/octet-stream; name=\"").append(word(attachment.name)).append("\"\r\n");
            sb.append("Content-Disposition: attachment; filename=\"").append(word(attachment.name)).append("\"\r\n");
            sb.append("Content-Transfer-Encoding: base64\r\n\r\n").append(base64(attachment.content));
        }
        return sb.append("--").append(boundary).append("--\r\n").toString();
    }

    private static void appendList(StringBuilder sb, String name, List<Address> addresses) {
        if (addresses.isEmpty()) {
            return;
        }
        sb.append(name).append(": ");
        for (int i = 0; i < addresses.size(); i++) {
            sb.append(0 == i ? "" : ", ").append(header(addresses.get(i)));
        }
        sb.append("\r\n");
    }

    private static String header(Address address) {
        return null == address.name || address.name.isEmpty() ? address.address : word(address.name) + " <" + address.address + ">";
    }

    private static String word(String text) {
        for (char c : text.toCharArray()) {
            if (c < 0x20 || c >= 0x7f || c == '"') {
                return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
            }
        }
        return text;
    }

    private static String base64(byte[] data) {
        return Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data) + "\r\n";
    }

    static JsonArray addresses(List<Address> list) {
        JsonArray array = new JsonArray();
        for (Address address : list) {
            array.add(address(address));
        }
        return array;
    }

    static JsonObject address(Address address) {
        JsonObject o = new JsonObject();
        o.addProperty("name", address.name);
        o.addProperty("address", address.address);
        return o;
    }
}
