// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): MimeContent.
package microsoft.exchange.webservices.data.property.a;

public class as {

    private final byte[] content;

    public as(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
