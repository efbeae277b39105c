// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): FolderId.
package microsoft.exchange.webservices.data.property.a;

public class u {

    private final String uniqueId;

    public u(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
