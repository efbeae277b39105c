// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): CalendarFolder (bind, appointments in a calendar view).
package microsoft.exchange.webservices.data.core.c.a;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;

public class a_2 extends c {

    public a_2(ExchangeService service, String id, String displayName) {
        super(service, id, displayName);
    }

    /** Binds to the well-known calendar folder. */
    public static a_2 a(ExchangeService service, WellKnownFolderName name, PropertySet propertySet) throws Exception {
        return service.bindCalendarFolder(name);
    }

    /** The appointments in the view's time span. */
    public microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.a_2> a(microsoft.exchange.webservices.data.c.a_2 view) throws Exception {
        return service.findAppointments(view);
    }
}
