/*
 * Shows a chat message's source label with an icon and a prefix, on either a normal or a burn
 * background. Both constructors inflate the same layout. Callers then bind a message to set the
 * text and visibility, and pick a style with showBurnStyle or showNormalStyle. Both style methods
 * set the same three properties, so whichever runs last decides the look.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

public class MessageSourceView extends RelativeLayout {

    private TextView sourceFlagView;
    private TextView prefixView;
    private ImageView iconView;
    private View rootView;

    public MessageSourceView(Context context) {
        super(context);
        initView();
    }

    public MessageSourceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to the view itself, so the lookups
        // below search its children.
        View contentView = inflater.inflate(R.layout.component_message_source, this);
        rootView = contentView.findViewById(R.id.ll_root);
        sourceFlagView = contentView.findViewById(R.id.source_flag);
        iconView = contentView.findViewById(R.id.iv_icon_source);
        prefixView = contentView.findViewById(R.id.tv_source_flag_prefix);
    }

    public void bindSource(ChatPostMessage chatPostMessage) {
        // A null or empty source hides the whole view with GONE, so it takes no space in the row.
        // The text is still set either way.
        setVisibility(TextUtils.isEmpty(chatPostMessage.source) ? GONE : VISIBLE);
        sourceFlagView.setText(chatPostMessage.source);
    }

    public void showBurnStyle() {
        rootView.setBackgroundResource(R.drawable.message_source_burn_bg);
        iconView.setBackgroundResource(R.mipmap.icon_burn_message_source);
        prefixView.setTextColor(Color.WHITE);
    }

    public void showNormalStyle() {
        rootView.setBackgroundResource(R.drawable.message_source_bg);
        iconView.setBackgroundResource(R.mipmap.icon_message_source);
        // The burn style uses plain white for the prefix, but here the colour is read from a
        // resource through the context.
        prefixView.setTextColor(ContextCompat.getColor(getContext(), R.color.grid_line));
    }
}
