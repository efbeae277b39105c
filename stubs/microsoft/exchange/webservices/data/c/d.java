// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): FolderView (page size, properties, traversal).
package microsoft.exchange.webservices.data.c;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;

public class d {

    public final int pageSize;

    public PropertySet propertySet;

    public FolderTraversal traversal = FolderTraversal.Shallow;

    public d(int pageSize) {
        this.pageSize = pageSize;
    }

    public void a(PropertySet propertySet) {
        this.propertySet = propertySet;
    }

    public void a(FolderTraversal traversal) {
        this.traversal = traversal;
    }
}
