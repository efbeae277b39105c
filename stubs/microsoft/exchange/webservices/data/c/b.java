// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): FindFoldersResults.
package microsoft.exchange.webservices.data.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class b implements Iterable<microsoft.exchange.webservices.data.core.c.a.c> {

    private final List<microsoft.exchange.webservices.data.core.c.a.c> folders = new ArrayList<>();

    public void add(microsoft.exchange.webservices.data.core.c.a.c folder) {
        folders.add(folder);
    }

    public int getTotalCount() {
        return folders.size();
    }

    @Override
    public Iterator<microsoft.exchange.webservices.data.core.c.a.c> iterator() {
        return folders.iterator();
    }
}
