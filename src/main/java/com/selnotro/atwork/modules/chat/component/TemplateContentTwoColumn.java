/*
 * A template row with one equal-width cell for each content item, however many items it is given;
 * each setContent call replaces the earlier cells.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

public class TemplateContentTwoColumn extends BaseTemplateContentView {

    public TemplateContentTwoColumn(Context context) {
        super(context);
    }

    public void setContent(List<TemplateMessage.TemplateContent> items, List<TemplateMessage.TemplateData> datas) {
        removeAllViews();
        for (TemplateMessage.TemplateContent item : items) {
            addCell(item, datas);
        }
    }
}
