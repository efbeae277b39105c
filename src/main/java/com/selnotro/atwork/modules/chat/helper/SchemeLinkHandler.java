/*
 * Handles a custom-scheme link by accepting only four fixed scheme names and dispatching links
 * whose host is "meeting" to MeetingDispatcher. The lowercased copy is used only for matching; the
 * original link is passed on. It returns true only when the link is dispatched. Any exception,
 * including a null host reaching the switch, is printed and yields false.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;
import android.net.Uri;

import com.selnotro.atwork.modules.meeting.helper.MeetingDispatcher;

public class SchemeLinkHandler {

    public static boolean handleScheme(Context context, String schemeLink) {
        try {
            String lowerCaseLink = schemeLink.toLowerCase();
            Uri uri = Uri.parse(lowerCaseLink);
            if (!isLegal(uri.getScheme())) {
                return false;
            }
            String host = uri.getHost();
            switch (host) {
                case "meeting":
                    MeetingDispatcher.handleLink(context, schemeLink);
                    return true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isLegal(String scheme) {
        if ("workplus".equals(scheme)) {
            return true;
        }

        if ("alphacorp".equals(scheme)) {
            return true;
        }

        if ("betacorp".equals(scheme)) {
            return true;
        }

        if ("gammacorp".equals(scheme)) {
            return true;
        }

        return false;
    }
}
