// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): Folder (display name and id).
package microsoft.exchange.webservices.data.core.c.a;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.property.a.u;

public class c {

    protected final ExchangeService service;

    private final String id;

    private final String displayName;

    public c(ExchangeService service, String id, String displayName) {
        this.service = service;
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The folder id. */
    public u aGJ() {
        return new u(id);
    }
}
