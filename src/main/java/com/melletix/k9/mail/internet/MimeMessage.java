/*
 * Keeps a mail message as header fields plus a body, with subject, sender and recipients read from
 * and written to those header fields instead of separate fields, so a parsed message and one built
 * with the setters answer the same way. parse hands a stream to mime4j's MimeStreamParser, whose
 * callbacks build the body tree. Two stacks, one of entities and one of open multiparts, decide
 * which part each header field and body lands in. Size and the iCalendar string are held beside
 * the header and are not derived from it.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A message held as header fields and a MIME body. Subject and addresses live in the header, so
 * a parsed message and one built with the setters read the same way.
 */
public class MimeMessage extends Message implements Part {

    /**
     * Header fields of the message itself; a body part's fields go to that part. parse clears it
     * before reading.
     */
    private final MimeHeader mHeader = new MimeHeader();

    private Body mBody;

    /**
     * Not assigned in this class; protected so a subclass or the package can set it, and getSize
     * returns it as held, 0 until then.
     */
    protected int mSize;

    private String mICalendar;

    @Override
    public String getSubject() {
        // unfoldAndDecode returns null for a missing Subject; otherwise it removes CRLF and LF
        // line breaks before decoding encoded words.
        return MimeUtility.unfoldAndDecode(getHeader("Subject"));
    }

    @Override
    public void setSubject(String subject) {
        setHeader("Subject", subject);
    }

    @Override
    public Address[] getFrom() {
        return parseAddresses(getHeader("From"));
    }

    @Override
    public void setFrom(Address from) {
        // A null sender becomes a null value for setHeader rather than the text "null".
        setHeader("From", null == from ? null : from.toString());
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        return parseAddresses(getHeader(headerName(type)));
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) {
        // An empty array is handled like null, so both reach setHeader as a null value instead of
        // an empty address string.
        setHeader(headerName(type), null == addresses || 0 == addresses.length ? null : Address.toString(addresses));
    }

    /**
     * The header's addresses, split before their encoded names are decoded, so a comma in a
     * decoded name stays in its name.
     */
    private static Address[] parseAddresses(String header) {
        // Folding line breaks are removed before splitting; a missing header reaches Address.parse
        // as null.
        Address[] addresses = Address.parse(null == header ? null : header.replaceAll("\r?\n", ""));
        for (Address address : addresses) {
            // decode returns null for a null name, so addresses without a name keep none; text it
            // cannot decode stays as it was.
            address.setPersonal(MimeUtility.decode(address.getPersonal()));
        }
        return addresses;
    }

    private static String headerName(RecipientType type) {
        // Any type other than CC and BCC, TO included, maps to the To header.
        switch (type) {
            case CC:
                return "Cc";
            case BCC:
                return "Bcc";
            default:
                return "To";
        }
    }

    @Override
    public String getMessageId() {
        return getHeader("Message-ID");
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

    @Override
    public String getMimeType() {
        // With no Content-Type the type is "text/plain"; parameters are cut and case lowered, so
        // "Text/HTML; charset=utf-8" gives "text/html".
        return MimeUtility.getMimeType(getHeader("Content-Type"));
    }

    @Override
    public String getDisposition() {
        return getHeader("Content-Disposition");
    }

    @Override
    public boolean hasAttachments() {
        // collectAttachments only looks inside a MimeMultipart body, so a single-part message
        // reports no attachments even when its type is not text.
        return !MimeUtility.collectAttachments(this).isEmpty();
    }

    @Override
    public int getSize() {
        return mSize;
    }

    public String getICalendar() {
        return mICalendar;
    }

    public void setICalendar(String iCalendar) {
        mICalendar = iCalendar;
    }

    /**
     * Replaces header and body with those of the MIME message read from in; transfer encodings
     * are undone, text parts become TextBody, other parts BinaryBody.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        // Both are reset so a second parse replaces the old content instead of adding to it.
        mHeader.clear();
        mBody = null;
        // The top entity is the part whose fields and body the parser reports next; the message
        // sits at the bottom.
        final Deque<Part> entities = new ArrayDeque<>();
        // The top is the innermost open multipart, which new body parts join.
        final Deque<MimeMultipart> multiparts = new ArrayDeque<>();
        entities.push(this);
        MimeStreamParser parser = new MimeStreamParser();
        // With content decoding on, body() receives bytes with base64 or quoted-printable already
        // undone.
        parser.setContentDecoding(true);
        parser.setContentHandler(new AbstractContentHandler() {
            @Override
            public void field(Field field) {
                Part entity = entities.peek();
                // Only the message and MimeBodyParts are ever pushed, so anything that is not a
                // body part is the message and its fields go to mHeader.
                if (entity instanceof MimeBodyPart) {
                    ((MimeBodyPart) entity).addHeader(field.getName(), field.getBody());
                } else {
                    mHeader.add(field.getName(), field.getBody());
                }
            }

            @Override
            public void startMultipart(BodyDescriptor bd) {
                MimeMultipart multipart = new MimeMultipart(bd.getSubType());
                // The multipart becomes the current entity's body before any of its parts are
                // read, so parts found later are already reachable from the tree.
                entities.peek().setBody(multipart);
                multiparts.push(multipart);
            }

            @Override
            public void endMultipart() {
                multiparts.pop();
            }

            @Override
            public void startBodyPart() {
                MimeBodyPart part = new MimeBodyPart();
                // The part is added to the innermost multipart and then pushed, so its fields and
                // body go to it until endBodyPart pops it.
                multiparts.peek().addBodyPart(part);
                entities.push(part);
            }

            @Override
            public void endBodyPart() {
                entities.pop();
            }

            @Override
            public void body(BodyDescriptor bd, InputStream is) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies the decoded content into memory until the stream ends.
                while ((n = is.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                Body body;
                // Only text media types become strings; every other part keeps its raw bytes.
                if ("text".equalsIgnoreCase(bd.getMediaType())) {
                    Charset charset = StandardCharsets.UTF_8;
                    // A missing charset, an illegal name or an unsupported one all fall back to
                    // UTF-8, since Charset.forName throws for the last two.
                    try {
                        if (null != bd.getCharset()) {
                            charset = Charset.forName(bd.getCharset());
                        }
                    } catch (Exception e) {
                        charset = StandardCharsets.UTF_8;
                    }
                    body = new TextBody(new String(out.toByteArray(), charset));
                } else {
                    body = new BinaryBody(out.toByteArray());
                }
                // The body goes to whichever entity is on top: the message for a single-part mail,
                // otherwise the current body part.
                entities.peek().setBody(body);
            }
        });
        try {
            parser.parse(in);
        } catch (MimeException e) {
            // Parser errors are wrapped as MessagingException; IOException from the stream passes
            // out unchanged.
            throw new MessagingException("Unparsable MIME content", e);
        }
    }
}
