// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): CalendarView (start, end, most items).
package microsoft.exchange.webservices.data.c;

import java.util.Date;

public class a_2 {

    public final Date start;

    public final Date end;

    public final int maxItems;

    public a_2(Date start, Date end, int maxItems) {
        this.start = start;
        this.end = end;
        this.maxItems = maxItems;
    }
}
