// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): FindItemsResults.
package microsoft.exchange.webservices.data.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class c<T> implements Iterable<T> {

    private final List<T> items = new ArrayList<>();

    private final int totalCount;

    public c(int totalCount) {
        this.totalCount = totalCount;
    }

    public void add(T item) {
        items.add(item);
    }

    public List<T> getItems() {
        return items;
    }

    /** All the items of the folder, which can be more than this page holds. */
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
