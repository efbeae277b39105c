/*
 * Section title row for contact screens: it inflates a title layout into itself, exposes the
 * layout's inner root, and either shows a string resource as the title or hides the title
 * entirely.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class ContactTitleView extends LinearLayout {
    private TextView mTitleView;

    private LinearLayout llRoot;

    public ContactTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Programmatic constructor; passing -1 as nameResId yields an empty, collapsed title.
     */
    public ContactTitleView(Context context, int nameResId) {
        super(context);
        initView();
        setTitle(nameResId);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.component_contact_title, this);
        llRoot = (LinearLayout) inflatedView.findViewById(R.id.ll_root);
        mTitleView = (TextView) inflatedView.findViewById(R.id.contact_title);
    }

    public LinearLayout getLlRoot() {
        return llRoot;
    }

    /**
     * -1 is the no-title sentinel: the text is cleared and the view set GONE so it takes no space;
     * any other value must be a real string resource id, or getString throws
     * Resources.NotFoundException.
     */
    private void setTitle(int nameResId) {
        if (-1 == nameResId) {
            mTitleView.setText("");
            mTitleView.setVisibility(GONE);
            return;
        }
        mTitleView.setText(getResources().getString(nameResId));
        mTitleView.setVisibility(VISIBLE);
    }
}
