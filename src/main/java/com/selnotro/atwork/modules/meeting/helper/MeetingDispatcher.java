package com.selnotro.atwork.modules.meeting.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

/**
 * Opens a meeting link of the app's scheme (host "meeting"): the meeting page its "url"
 * parameter names, in the app's web view.
 */
public class MeetingDispatcher {

    public static void handleLink(Context context, String link) {
        String url = Uri.parse(link).getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = WebViewActivity.getIntent(context, WebViewControlAction.newAction().setUrl(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
