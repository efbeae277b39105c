// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): EmailMessageSchema: the message properties the app names (MimeContent).
package microsoft.exchange.webservices.data.core.c.c;

public class e {
    public static final String dnN = "MimeContent";
}
