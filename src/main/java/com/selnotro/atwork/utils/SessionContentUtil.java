package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.Session;

/**
 * Makes a session's message text fit one notification line: line breaks become spaces and a
 * long text is cut with an ellipsis.
 */
public class SessionContentUtil {

    static final int MAX_LENGTH = 100;

    public static String formatContent(Session session, String content) {
        if (null == content) {
            return "";
        }
        String line = content.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
        if (line.length() > MAX_LENGTH) {
            line = line.substring(0, MAX_LENGTH) + "…";
        }
        return line;
    }
}
