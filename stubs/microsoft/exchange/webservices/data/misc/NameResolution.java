// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): NameResolution.
package microsoft.exchange.webservices.data.misc;

import microsoft.exchange.webservices.data.property.a.n;

public class NameResolution {

    private final n mailbox;

    public NameResolution(n mailbox) {
        this.mailbox = mailbox;
    }

    public n getMailbox() {
        return mailbox;
    }
}
