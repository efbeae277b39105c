// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): InternetMessageHeaderCollection.
package microsoft.exchange.webservices.data.property.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class aj implements Iterable<ai> {

    private final List<ai> headers = new ArrayList<>();

    public void add(ai header) {
        headers.add(header);
    }

    @Override
    public Iterator<ai> iterator() {
        return headers.iterator();
    }
}
