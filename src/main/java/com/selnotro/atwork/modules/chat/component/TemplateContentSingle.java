/*
 * A template row that holds exactly one cell; each setContent call replaces the previous cell.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

public class TemplateContentSingle extends BaseTemplateContentView {

    public TemplateContentSingle(Context context) {
        super(context);
    }

    public void setContent(TemplateMessage.TemplateContent item, List<TemplateMessage.TemplateData> datas) {
        removeAllViews();
        addCell(item, datas);
    }
}
