// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): EmailAddressCollection.
package microsoft.exchange.webservices.data.property.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class o implements Iterable<n> {

    private final List<n> items = new ArrayList<>();

    /** Adds the address. */
    public void a(n address) {
        items.add(address);
    }

    public int getCount() {
        return items.size();
    }

    public List<n> getItems() {
        return items;
    }

    @Override
    public Iterator<n> iterator() {
        return items.iterator();
    }
}
