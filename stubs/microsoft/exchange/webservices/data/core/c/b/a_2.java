// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): Appointment (subject, start, end, location).
package microsoft.exchange.webservices.data.core.c.b;

import com.google.gson.JsonObject;

import microsoft.exchange.webservices.data.core.ExchangeService;

import java.util.Date;

public class a_2 extends f {

    private Date start;

    private Date end;

    private String location;

    public a_2(ExchangeService service) {
        super(service);
    }

    @Override
    public void load(JsonObject json) {
        super.load(json);
        start = json.has("start") ? new Date(json.get("start").getAsLong()) : null;
        end = json.has("end") ? new Date(json.get("end").getAsLong()) : null;
        location = json.has("location") && !json.get("location").isJsonNull() ? json.get("location").getAsString() : null;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getLocation() {
        return location;
    }
}
