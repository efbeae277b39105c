// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): NameResolutionCollection.
package microsoft.exchange.webservices.data.misc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NameResolutionCollection implements Iterable<NameResolution> {

    private final List<NameResolution> items = new ArrayList<>();

    public void add(NameResolution resolution) {
        items.add(resolution);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<NameResolution> iterator() {
        return items.iterator();
    }
}
