package com.melletix.k9.mail;

import java.io.IOException;
import java.io.InputStream;

public interface Body {

    InputStream getInputStream() throws MessagingException;

    void writeTo(java.io.OutputStream out) throws IOException, MessagingException;
}
