// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): SearchFilter.IsGreaterThanOrEqualTo (property, value).
package microsoft.exchange.webservices.data.c.a.a_2;

public class e {

    public final String property;

    public final Object value;

    public e(String property, Object value) {
        this.property = property;
        this.value = value;
    }
}
