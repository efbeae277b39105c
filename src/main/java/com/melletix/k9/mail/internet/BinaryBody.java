package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The decoded content of a non-text part, such as a received attachment.
 */
public class BinaryBody implements Body {

    private final byte[] mData;

    public BinaryBody(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mData);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mData);
    }
}
