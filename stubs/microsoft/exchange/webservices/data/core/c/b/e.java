// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): EmailMessage: a mail item to send (subject, body, recipients, file attachments) or one bound
// from the server (read and draft flags, date, sender, recipients, headers, MIME content when asked for).
package microsoft.exchange.webservices.data.core.c.b;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.property.a.ai;
import microsoft.exchange.webservices.data.property.a.aj;
import microsoft.exchange.webservices.data.property.a.am;
import microsoft.exchange.webservices.data.property.a.ar;
import microsoft.exchange.webservices.data.property.a.as;
import microsoft.exchange.webservices.data.property.a.n;
import microsoft.exchange.webservices.data.property.a.o;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class e extends f {

    /** AttachmentCollection: files added to a message before it is sent. */
    public static class Attachments {

        final List<String[]> files = new ArrayList<>();

        /** Adds the file at path under the name. */
        public void bH(String name, String path) {
            files.add(new String[]{name, path});
        }
    }

    private ar body = new ar();

    private final Attachments attachments = new Attachments();

    private final o to = new o();

    private final o cc = new o();

    private final o bcc = new o();

    private Boolean isRead;

    private Boolean isDraft;

    private Date date;

    private n from;

    private aj headers;

    private byte[] mime;

    public e(ExchangeService service) {
        super(service);
    }

    @Override
    public void load(JsonObject json) {
        super.load(json);
        isRead = json.get("isRead").getAsBoolean();
        isDraft = json.get("isDraft").getAsBoolean();
        date = new Date(json.get("date").getAsLong());
        from = json.has("from") ? address(json.getAsJsonObject("from")) : null;
        fill(to, json.getAsJsonArray("to"));
        fill(cc, json.getAsJsonArray("cc"));
        fill(bcc, json.getAsJsonArray("bcc"));
        headers = new aj();
        for (JsonElement h : json.getAsJsonArray("headers")) {
            headers.add(new ai(h.getAsJsonObject().get("name").getAsString(), h.getAsJsonObject().get("value").getAsString()));
        }
        mime = json.has("mime") ? Base64.getDecoder().decode(json.get("mime").getAsString()) : mime;
    }

    private static void fill(o collection, JsonArray array) {
        collection.getItems().clear();
        if (null != array) {
            for (JsonElement a : array) {
                collection.a(address(a.getAsJsonObject()));
            }
        }
    }

    private static n address(JsonObject json) {
        JsonElement name = json.get("name");
        return new n(null == name || name.isJsonNull() ? null : name.getAsString(), json.get("address").getAsString());
    }

    /** Binds to the message with the id. */
    public static e a(ExchangeService service, am id) throws Exception {
        return a(service, id, PropertySet.FirstClassProperties);
    }

    /** Binds to the message with the id, loading its MIME content when the set names it. */
    public static e a(ExchangeService service, am id, PropertySet propertySet) throws Exception {
        e item = new e(service);
        item.load(service.getItem(id.aIW(), propertySet.properties.contains("MimeContent")));
        return item;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** Sets the body. */
    public void a(ar body) {
        this.body = body;
    }

    /** The attachments. */
    public Attachments aHi() {
        return attachments;
    }

    /** To recipients. */
    public o aGW() {
        return to;
    }

    /** Cc recipients. */
    public o aGY() {
        return cc;
    }

    /** Bcc recipients. */
    public o aGX() {
        return bcc;
    }

    /** Sends the message (the server keeps a copy in Sent Items). */
    public void aGV() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("subject", subject);
        request.addProperty("body", body.getText());
        request.addProperty("bodyType", body.getBodyType().name());
        request.add("to", addresses(to));
        request.add("cc", addresses(cc));
        request.add("bcc", addresses(bcc));
        JsonArray files = new JsonArray();
        for (String[] file : attachments.files) {
            JsonObject a = new JsonObject();
            a.addProperty("name", file[0]);
            try {
                a.addProperty("content", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(file[1]))));
            } catch (IOException ex) {
                throw new ServiceLocalException("Cannot read the attachment " + file[1]);
            }
            files.add(a);
        }
        request.add("attachments", files);
        service.sendItem(request);
    }

    private static JsonArray addresses(o collection) {
        JsonArray array = new JsonArray();
        for (n address : collection) {
            JsonObject a = new JsonObject();
            a.addProperty("name", address.getName());
            a.addProperty("address", address.getAddress());
            array.add(a);
        }
        return array;
    }

    private <T> T loaded(T value, String name) throws ServiceLocalException {
        if (null == value) {
            throw new ServiceLocalException("You must load or assign this property before you can read its value: " + name);
        }
        return value;
    }

    /** IsRead. */
    public Boolean aHa() throws ServiceLocalException {
        return loaded(isRead, "IsRead");
    }

    /** IsDraft. */
    public Boolean aHj() throws ServiceLocalException {
        return loaded(isDraft, "IsDraft");
    }

    /** DateTimeReceived. */
    public Date aHl() throws ServiceLocalException {
        return loaded(date, "DateTimeReceived");
    }

    /** From. */
    public n aGZ() throws ServiceLocalException {
        return from;
    }

    /** The iCalendar of a meeting request; null for plain mail. */
    public String aHb() throws ServiceLocalException {
        return null;
    }

    /** InternetMessageHeaders. */
    public aj aHk() throws ServiceLocalException {
        return headers;
    }

    /** MimeContent. */
    public as aHh() throws ServiceLocalException {
        return new as(loaded(mime, "MimeContent"));
    }

    /** Sets IsRead, saved by the next update. */
    public void l(boolean read) {
        isRead = read;
    }

    /** Saves the changed properties on the server. */
    public void b(ConflictResolutionMode mode) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("id", aHg().aIW());
        if (null != isRead) {
            request.addProperty("isRead", isRead);
        }
        load(service.updateItem(request));
    }
}
