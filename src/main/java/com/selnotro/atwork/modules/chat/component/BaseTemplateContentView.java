/*
 * Builds one horizontal row of a template card out of "name: value" cells. Subclasses call addCell
 * once for each content item. Each cell's name and value are filled from the card's data before
 * they are shown, and each cell gets an equal share of the row's width.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

/**
 * One row of a template card: "name: value" cells, the values filled from the card's data.
 */
public abstract class BaseTemplateContentView extends LinearLayout {

    public BaseTemplateContentView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the value alone when the filled name is empty, and otherwise "name: value", with a
     * null value shown as nothing; for example, a name "Due" and a value "Friday" give "Due:
     * Friday".
     */
    protected void addCell(TemplateMessage.TemplateContent item, List<TemplateMessage.TemplateData> datas) {
        TextView cell = new TextView(getContext());
        String name = TemplateMessage.fill(item.mName, datas);
        String value = TemplateMessage.fill(item.mValue, datas);
        cell.setText(TextUtils.isEmpty(name) ? value : name + ": " + (null == value ? "" : value));
        // The colour is optional, and Color.parseColor accepts forms such as "#RRGGBB".
        if (!TextUtils.isEmpty(item.mColor)) {
            try {
                cell.setTextColor(Color.parseColor(item.mColor));
            } catch (IllegalArgumentException e) {
                // a colour that doesn't parse keeps the default
            }
        }
        // A zero width with weight 1 splits the row evenly, so three cells each take a third.
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
