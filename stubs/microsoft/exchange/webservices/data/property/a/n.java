// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): EmailAddress (mailbox address and name).
package microsoft.exchange.webservices.data.property.a;

public class n {

    private final String name;

    private final String address;

    public n(String address) {
        this(null, address);
    }

    public n(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
