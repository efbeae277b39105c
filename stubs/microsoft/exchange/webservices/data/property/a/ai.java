// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): InternetMessageHeader.
package microsoft.exchange.webservices.data.property.a;

public class ai {

    private final String name;

    private final String value;

    public ai(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
