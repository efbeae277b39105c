// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): PropertySet: which properties a bind or search loads.
package microsoft.exchange.webservices.data.core;

import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;

import java.util.LinkedHashSet;
import java.util.Set;

public class PropertySet {

    public static final PropertySet FirstClassProperties = new PropertySet(BasePropertySet.FirstClassProperties);

    public final BasePropertySet base;

    public final Set<String> properties = new LinkedHashSet<>();

    public PropertySet() {
        this(BasePropertySet.FirstClassProperties);
    }

    public PropertySet(BasePropertySet base, String... properties) {
        this.base = base;
        for (String property : properties) {
            add(property);
        }
    }

    public PropertySet(String... properties) {
        this(BasePropertySet.IdOnly, properties);
    }

    public void add(String property) {
        properties.add(property);
    }
}
