/*
 * Inflates the colleague-circle entry row into itself and binds no data, so whoever adds it
 * attaches click handling to the view as a whole, as PersonInfoPagerView does.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

public class ContactReadColleagueItemView extends LinearLayout{

    private View inflatedView;

    public ContactReadColleagueItemView(Context context) {
        super(context);
        initView();
    }

    public ContactReadColleagueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root the layout is attached as children, so the inflater returns this
        // view itself, not the layout's own root.
        this.inflatedView = inflater.inflate(R.layout.item_contact_read_colleauge, this);

    }
}
