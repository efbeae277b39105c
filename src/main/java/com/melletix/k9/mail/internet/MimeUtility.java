package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MimeUtility {

    /**
     * The text with its RFC 2047 encoded words decoded; the text itself when it holds none.
     */
    public static String decode(String text) {
        if (null == text) {
            return null;
        }
        try {
            return DecoderUtil.decodeEncodedWords(text, DecodeMonitor.SILENT);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public static String unfoldAndDecode(String text) {
        return null == text ? null : decode(text.replaceAll("\r?\n", ""));
    }

    /**
     * The type of a Content-Type value, lower case ("text/plain" when there is none).
     */
    public static String getMimeType(String contentType) {
        if (null == contentType || contentType.trim().isEmpty()) {
            return "text/plain";
        }
        int semicolon = contentType.indexOf(';');
        return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim().toLowerCase(Locale.US);
    }

    /**
     * A parameter of a header value such as 'attachment; filename="a.txt"'; null when absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (null == header) {
            return null;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return decode(value);
            }
        }
        return null;
    }

    /**
     * The file name of an attachment part, from its disposition or its type; null for other parts.
     */
    public static String getFileName(Part part) {
        String name = getHeaderParameter(part.getDisposition(), "filename");
        return null != name ? name : getHeaderParameter(part.getHeader("Content-Type"), "name");
    }

    /**
     * The attachment parts of the message: parts marked as attachments or carrying a file name,
     * and parts that are neither text nor multipart.
     */
    public static List<Part> collectAttachments(Message message) {
        List<Part> attachments = new ArrayList<>();
        collect(message.getBody(), attachments);
        return attachments;
    }

    private static void collect(Body body, List<Part> attachments) {
        if (!(body instanceof MimeMultipart)) {
            return;
        }
        MimeMultipart multipart = (MimeMultipart) body;
        for (int i = 0; i < multipart.getCount(); i++) {
            Part part = multipart.getBodyPart(i);
            if (part.getBody() instanceof MimeMultipart) {
                collect(part.getBody(), attachments);
                continue;
            }
            String disposition = part.getDisposition();
            boolean attachment = (null != disposition && disposition.toLowerCase(Locale.US).startsWith("attachment"))
                    || null != getFileName(part) || !part.getMimeType().startsWith("text/");
            if (attachment) {
                attachments.add(part);
            }
        }
    }

    /**
     * The message's text to show: its first HTML part, else its first text part; "" when none.
     */
    public static String getText(Body body, String mimeType) {
        String html = findText(body, mimeType, "text/html");
        if (null != html) {
            return html;
        }
        String plain = findText(body, mimeType, "text/");
        return null == plain ? "" : plain;
    }

    private static String findText(Body body, String mimeType, String wanted) {
        if (body instanceof TextBody) {
            return mimeType.startsWith(wanted) ? ((TextBody) body).getText() : null;
        }
        if (body instanceof MimeMultipart) {
            MimeMultipart multipart = (MimeMultipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                Part part = multipart.getBodyPart(i);
                String disposition = part.getDisposition();
                if (null != disposition && disposition.toLowerCase(Locale.US).startsWith("attachment")) {
                    continue;
                }
                String text = findText(part.getBody(), part.getMimeType(), wanted);
                if (null != text) {
                    return text;
                }
            }
        }
        return null;
    }
}
