package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.BodyPart;

public class MimeBodyPart extends BodyPart {

    private final MimeHeader mHeader = new MimeHeader();

    private Body mBody;

    public MimeBodyPart() {
    }

    public MimeBodyPart(Body body, String mimeType) {
        mBody = body;
        setHeader("Content-Type", mimeType);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public String getHeader(String name) {
        return mHeader.getFirst(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.set(name, value);
    }

    void addHeader(String name, String value) {
        mHeader.add(name, value);
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getMimeType(getHeader("Content-Type"));
    }

    @Override
    public String getDisposition() {
        return getHeader("Content-Disposition");
    }
}
