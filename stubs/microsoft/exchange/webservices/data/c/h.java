// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): ItemView (page size).
package microsoft.exchange.webservices.data.c;

public class h {

    public final int pageSize;

    public h(int pageSize) {
        this.pageSize = pageSize;
    }
}
