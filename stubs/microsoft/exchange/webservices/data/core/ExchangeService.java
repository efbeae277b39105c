// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): ExchangeService. Each call is one JSON operation posted with HTTP Basic credentials to the
// URL set, which the stand-in server standin.ews.EwsServer answers; an HTTP error becomes a
// ServiceRequestException naming the status, e.g. "(401) Unauthorized".
package microsoft.exchange.webservices.data.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.misc.NameResolution;
import microsoft.exchange.webservices.data.misc.NameResolutionCollection;
import microsoft.exchange.webservices.data.property.a.am;
import microsoft.exchange.webservices.data.property.a.n;
import microsoft.exchange.webservices.data.property.a.u;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each request as a JSON object named by its op, sends it through call, and turns the JSON
 * reply into the stub's folder, item and result objects, with the URL and credentials as the only
 * state kept between calls.
 */
public class ExchangeService {

    /**
     * Only stored here and never sent with a request, whereas the library uses the version to set
     * the server version each request names.
     */
    private final ExchangeVersion version;

    private microsoft.exchange.webservices.data.b.b credentials;

    private URI url;

    public ExchangeService(ExchangeVersion version) {
        this.version = version;
    }

    public void setCredentials(microsoft.exchange.webservices.data.b.b credentials) {
        this.credentials = credentials;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public URI getUrl() {
        return url;
    }

    /** The folders under the parent (MsgFolderRoot and Root both hold all of them). */
    public microsoft.exchange.webservices.data.c.b findFolders(WellKnownFolderName parent, microsoft.exchange.webservices.data.c.d view) throws Exception {
        JsonObject request = op("findFolders");
        request.addProperty("parent", parent.name());
        request.addProperty("deep", FolderTraversal.Deep == view.traversal);
        microsoft.exchange.webservices.data.c.b results = new microsoft.exchange.webservices.data.c.b();
        for (JsonElement e : call(request).getAsJsonArray("folders")) {
            // The whole folder list arrives first and is cut to the page size here. The view's
            // property set is never sent, so every folder comes back with just its id, name and
            // kind.
            if (results.getTotalCount() < view.pageSize) {
                results.add(folder(e.getAsJsonObject()));
            }
        }
        return results;
    }

    private microsoft.exchange.webservices.data.core.c.a.c folder(JsonObject json) {
        String id = json.get("id").getAsString();
        String name = json.get("name").getAsString();
        switch (json.get("kind").getAsString()) {
            case "calendar":
                return new microsoft.exchange.webservices.data.core.c.a.a_2(this, id, name);
            case "contacts":
                return new microsoft.exchange.webservices.data.core.c.a.e(this, id, name);
            case "tasks":
                return new microsoft.exchange.webservices.data.core.c.a.b(this, id, name);
            default:
                return new microsoft.exchange.webservices.data.core.c.a.c(this, id, name);
        }
    }

    public microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.f> findItems(WellKnownFolderName folder, microsoft.exchange.webservices.data.c.a.a_2.e filter, microsoft.exchange.webservices.data.c.h view) throws Exception {
        return findItems(folder.name(), filter, view);
    }

    public microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.f> findItems(u folderId, microsoft.exchange.webservices.data.c.a.a_2.e filter, microsoft.exchange.webservices.data.c.h view) throws Exception {
        return findItems(null == folderId ? "" : folderId.getUniqueId(), filter, view);
    }

    /** filter: received on or after its day (yyyy-MM-dd). */
    private microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.f> findItems(String folder, microsoft.exchange.webservices.data.c.a.a_2.e filter, microsoft.exchange.webservices.data.c.h view) throws Exception {
        JsonObject request = op("findItems");
        request.addProperty("folder", folder);
        // Only the filter's value is used, read as a yyyy-MM-dd day, so every filter acts as
        // "received on or after". The library instead builds the search condition from the
        // filter's own property.
        request.addProperty("since", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(filter.value)).getTime());
        request.addProperty("max", view.pageSize);
        JsonObject reply = call(request);
        microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.f> results = new microsoft.exchange.webservices.data.c.c<>(reply.get("total").getAsInt());
        for (JsonElement e : reply.getAsJsonArray("items")) {
            microsoft.exchange.webservices.data.core.c.b.e item = new microsoft.exchange.webservices.data.core.c.b.e(this);
            item.load(e.getAsJsonObject());
            results.add(item);
        }
        return results;
    }

    public microsoft.exchange.webservices.data.core.c.a.a_2 bindCalendarFolder(WellKnownFolderName name) throws Exception {
        JsonObject request = op("getFolder");
        request.addProperty("folder", name.name());
        JsonObject reply = call(request);
        return new microsoft.exchange.webservices.data.core.c.a.a_2(this, reply.get("id").getAsString(), reply.get("name").getAsString());
    }

    public microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.a_2> findAppointments(microsoft.exchange.webservices.data.c.a_2 view) throws Exception {
        JsonObject request = op("findAppointments");
        request.addProperty("start", view.start.getTime());
        request.addProperty("end", view.end.getTime());
        JsonArray items = call(request).getAsJsonArray("items");
        microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.a_2> results = new microsoft.exchange.webservices.data.c.c<>(items.size());
        for (JsonElement e : items) {
            if (results.getItems().size() < view.maxItems) {
                microsoft.exchange.webservices.data.core.c.b.a_2 item = new microsoft.exchange.webservices.data.core.c.b.a_2(this);
                item.load(e.getAsJsonObject());
                results.add(item);
            }
        }
        return results;
    }

    /** Reloads the items' properties from the server, in one request. */
    public void loadPropertiesForItems(Iterable<? extends microsoft.exchange.webservices.data.core.c.b.f> items, PropertySet propertySet) throws Exception {
        // The propertySet argument is ignored, and each item is reloaded with whatever the server
        // sends. The library loads only the properties the set names.
        JsonObject request = op("getItems");
        JsonArray ids = new JsonArray();
        Map<String, microsoft.exchange.webservices.data.core.c.b.f> byId = new HashMap<>();
        for (microsoft.exchange.webservices.data.core.c.b.f item : items) {
            ids.add(item.aHg().aIW());
            byId.put(item.aHg().aIW(), item);
        }
        request.add("ids", ids);
        for (JsonElement e : call(request).getAsJsonArray("items")) {
            byId.get(e.getAsJsonObject().get("id").getAsString()).load(e.getAsJsonObject());
        }
    }

    public NameResolutionCollection resolveName(String term) throws Exception {
        JsonObject request = op("resolveName");
        request.addProperty("term", term);
        NameResolutionCollection results = new NameResolutionCollection();
        for (JsonElement e : call(request).getAsJsonArray("resolutions")) {
            JsonObject r = e.getAsJsonObject();
            results.add(new NameResolution(new n(r.get("name").getAsString(), r.get("address").getAsString())));
        }
        return results;
    }

    /**
     * Only the id and delete mode are sent. The cancellation and task-occurrence arguments are
     * ignored, whereas the library passes them to the server.
     */
    public void deleteItem(am itemId, DeleteMode deleteMode, SendCancellationsMode sendCancellationsMode, AffectedTaskOccurrence affectedTaskOccurrences) throws Exception {
        JsonObject request = op("deleteItem");
        request.addProperty("id", itemId.aIW());
        request.addProperty("mode", deleteMode.name());
        call(request);
    }

    /** Moves the items into the folder, in one request. */
    public void moveItems(Iterable<am> itemIds, u destinationFolderId) throws Exception {
        JsonObject request = op("moveItems");
        JsonArray ids = new JsonArray();
        for (am itemId : itemIds) {
            ids.add(itemId.aIW());
        }
        request.add("ids", ids);
        request.addProperty("folder", null == destinationFolderId ? "" : destinationFolderId.getUniqueId());
        call(request);
    }

    public JsonObject getItem(String id, boolean withMime) throws Exception {
        JsonObject request = op("getItem");
        request.addProperty("id", id);
        request.addProperty("mime", withMime);
        return call(request);
    }

    public JsonObject updateItem(JsonObject request) throws Exception {
        request.addProperty("op", "updateItem");
        return call(request);
    }

    public void sendItem(JsonObject request) throws Exception {
        request.addProperty("op", "sendItem");
        call(request);
    }

    private static JsonObject op(String name) {
        JsonObject request = new JsonObject();
        request.addProperty("op", name);
        return request;
    }

    private JsonObject call(JsonObject request) throws ServiceRequestException {
        if (null == url) {
            throw new ServiceRequestException("The Url property on the ExchangeService object must be set.");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.toURL().openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (null != credentials) {
                String pair = credentials.username + ":" + (null == credentials.password ? "" : credentials.password);
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (200 != status) {
                String reason = 401 == status ? "Unauthorized" : read(connection.getErrorStream());
                throw new ServiceRequestException("The request failed. The remote server returned an error: (" + status + ") " + reason);
            }
            return JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
        } catch (IOException | IllegalArgumentException e) {
            throw new ServiceRequestException("The request failed. " + e.getMessage(), e);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (null == in) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
