// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): TasksFolder.
package microsoft.exchange.webservices.data.core.c.a;

import microsoft.exchange.webservices.data.core.ExchangeService;

public class b extends c {

    public b(ExchangeService service, String id, String displayName) {
        super(service, id, displayName);
    }
}
