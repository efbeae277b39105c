package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact row (R.layout.item_contact_list): check mark, avatar and name.
 */
public class ContactListItemView extends LinearLayout {

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the item's name and its check mark as it now stands. */
    public void refreshItem(ShowListItem item) {
        ImageView selectView = findViewById(R.id.iv_contact_select);
        selectView.setVisibility(View.VISIBLE);
        selectView.setImageResource(item.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
        ((TextView) findViewById(R.id.tv_contact_name)).setText(item.getTitle());
    }
}
