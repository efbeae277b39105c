package com.melletix.k9.mail;

public interface Part {

    Body getBody();

    void setBody(Body body);

    String getHeader(String name);

    void setHeader(String name, String value);

    String getMimeType();

    String getDisposition();
}
