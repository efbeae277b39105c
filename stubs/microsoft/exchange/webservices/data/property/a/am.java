// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): ItemId.
package microsoft.exchange.webservices.data.property.a;

public class am {

    private final String uniqueId;

    public am(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** The unique id. */
    public String aIW() {
        return uniqueId;
    }
}
