/*
 * Turns a card's actions into one row of equal-width buttons. Each button's label is its action
 * name filled from the card's data, and a click hands the action, the data and the session to
 * TemplateActionHandler. Each call replaces the earlier buttons, and an empty list leaves the row
 * empty.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.chat.util.TemplateActionHandler;

import java.util.List;

/**
 * A card's actions as a row of buttons, each running its own action.
 */
public class TemplateActionButtonsView extends LinearLayout {

    public TemplateActionButtonsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setButtons(List<TemplateMessage.TemplateAction> actions, List<TemplateMessage.TemplateData> datas, Session session) {
        removeAllViews();
        for (TemplateMessage.TemplateAction action : actions) {
            Button button = new Button(getContext());
            button.setText(TemplateMessage.fill(action.mName, datas));
            button.setOnClickListener(v -> TemplateActionHandler.handleAction(getContext(), action, datas, session));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
