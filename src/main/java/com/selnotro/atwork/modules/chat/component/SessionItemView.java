/*
 * Builds one row of the session list in code: a 40 dp avatar, a column with the name and the last
 * message, and an unread count on the right. bind fills these from a Session, and the getShown
 * methods read back what is currently displayed.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;

/**
 * A row of the session list: one chat, notice or app session.
 */
public class SessionItemView extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView unreadView;

    public SessionItemView(Context context) {
        super(context);
        initViews();
    }

    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, used both for the row's padding and for the gap on either side of the
        // text column.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        avatarView = new ImageView(getContext());
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(avatarView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        nameView = new TextView(getContext());
        nameView.setTextColor(Color.BLACK);
        contentView = new TextView(getContext());
        contentView.setTextColor(Color.DKGRAY);
        contentView.setSingleLine(true);
        texts.addView(nameView);
        texts.addView(contentView);
        // Weight 1 with a zero width gives the text column all the space between the avatar and
        // the unread count.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        unreadView = new TextView(getContext());
        unreadView.setTextColor(Color.RED);
        addView(unreadView);
    }

    /** Shows the session: avatar and name (a user's as the user's record has it), last message and unread count. */
    public void bind(Session session) {
        // Falls back to the identifier when the name is empty. The name is set before the avatar
        // helper runs, which is given the same name view.
        nameView.setText(TextUtils.isEmpty(session.name) ? session.identifier : session.name);
        AvatarDisplayHelper.setSessionAvatar(avatarView, nameView, session, true);
        contentView.setText(null == session.lastMessageText ? "" : session.lastMessageText);
        int unread = session.getUnreadCount();
        // A zero or negative count shows nothing rather than "0".
        unreadView.setText(0 < unread ? String.valueOf(unread) : "");
    }

    public String getShownName() {
        return nameView.getText().toString();
    }

    public String getShownContent() {
        return contentView.getText().toString();
    }
}
