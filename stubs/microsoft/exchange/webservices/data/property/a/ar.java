// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): MessageBody (text and body type).
package microsoft.exchange.webservices.data.property.a;

import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;

public class ar {

    private String text = "";

    private BodyType bodyType = BodyType.HTML;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void a(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public BodyType getBodyType() {
        return bodyType;
    }
}
