/*
 * Fills the action's value with the card's data, then opens the result in WebViewActivity titled
 * with the action's name.
 */
package com.selnotro.atwork.modules.chat.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import java.util.List;

/**
 * Runs a template card's action: a "url" action opens its (filled) address in the app's web view.
 */
public class TemplateActionHandler {

    public static void handleAction(Context context, TemplateMessage.TemplateAction action, List<TemplateMessage.TemplateData> datas, Session session) {
        String url = TemplateMessage.fill(action.mValue, datas);
        // The type match ignores case, so "URL" also counts; any other type, or a fill that gives
        // null or empty text, does nothing.
        if (!"url".equalsIgnoreCase(action.mType) || TextUtils.isEmpty(url)) {
            return;
        }
        WebViewControlAction webAction = WebViewControlAction.newAction().setUrl(url).setTitle(action.mName);
        // Without a session the page opens with no session id set.
        if (null != session) {
            webAction.setSessionId(session.identifier);
        }
        Intent intent = WebViewActivity.getIntent(context, webAction);
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so Android requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
