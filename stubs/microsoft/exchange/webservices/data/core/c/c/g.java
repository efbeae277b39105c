// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): ItemSchema: the item properties the app names (DateTimeReceived).
package microsoft.exchange.webservices.data.core.c.c;

public class g {
    public static final String dnQ = "DateTimeReceived";
}
