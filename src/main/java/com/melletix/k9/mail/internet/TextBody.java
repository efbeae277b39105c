/*
 * Holds text that is already decoded; both getInputStream and writeTo encode it as UTF-8, whatever
 * charset it was read with.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextBody implements Body {

    private final String mBody;

    public TextBody(String body) {
        mBody = body;
    }

    public String getText() {
        return mBody;
    }

    @Override
    public InputStream getInputStream() {
        // Null text gives an empty stream.
        return new ByteArrayInputStream(null == mBody ? new byte[0] : mBody.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Null text writes nothing.
        if (null != mBody) {
            out.write(mBody.getBytes(StandardCharsets.UTF_8));
        }
    }
}
