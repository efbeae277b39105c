/*
 * Holds one text line for a card's single action. setAction writes the action's name, filled from
 * the card's data, into whatever TextView it is given; it attaches no click handling, so running
 * the action is left to whatever holds the whole card.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

/**
 * The one action of a card, as a "details" line; the whole card runs it.
 */
public class TemplateActionDetailView extends LinearLayout {

    public final TextView actionContentView;

    public TemplateActionDetailView(Context context) {
        super(context);
        actionContentView = new TextView(context);
        addView(actionContentView);
    }

    public void setAction(TextView view, TemplateMessage.TemplateAction action, List<TemplateMessage.TemplateData> datas, Session session) {
        view.setText(TemplateMessage.fill(action.mName, datas));
    }
}
