// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): Item: the properties every item has, as the server sent them.
package microsoft.exchange.webservices.data.core.c.b;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.property.a.am;

public class f {

    protected final ExchangeService service;

    protected String id;

    protected String subject;

    protected int size;

    public f(ExchangeService service) {
        this.service = service;
    }

    /** Takes the item's properties from the server's answer. */
    public void load(JsonObject json) {
        id = json.get("id").getAsString();
        JsonElement s = json.get("subject");
        subject = null == s || s.isJsonNull() ? null : s.getAsString();
        size = json.has("size") ? json.get("size").getAsInt() : 0;
    }

    /** The item id. */
    public am aHg() throws ServiceLocalException {
        if (null == id) {
            throw new ServiceLocalException("The item has no id: it has not been saved or sent.");
        }
        return new am(id);
    }

    public String getSubject() {
        return subject;
    }

    public int getSize() {
        return size;
    }
}
