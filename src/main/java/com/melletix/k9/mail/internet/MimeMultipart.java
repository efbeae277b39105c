/*
 * Holds a multipart body in memory as an ordered list of body parts with a subtype, "mixed" unless
 * one is given. MimeMessage.parse fills it and MimeUtility walks it by index; getInputStream and
 * writeTo throw UnsupportedOperationException.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.BodyPart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MimeMultipart implements Body {

    private final List<BodyPart> mParts = new ArrayList<>();

    private String mSubType = "mixed";

    public MimeMultipart() {
    }

    /**
     * The subtype is stored as given, without any check.
     */
    public MimeMultipart(String subType) {
        mSubType = subType;
    }

    public String getSubType() {
        return mSubType;
    }

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    public BodyPart getBodyPart(int index) {
        // Valid indexes run from 0 to getCount() minus one; others throw
        // IndexOutOfBoundsException.
        return mParts.get(index);
    }

    public int getCount() {
        return mParts.size();
    }

    @Override
    public InputStream getInputStream() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }
}
