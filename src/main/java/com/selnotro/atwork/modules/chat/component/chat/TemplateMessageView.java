/*
 * Renders one template chat message as a card: a coloured top strip, an app header, a title with
 * its date, rows of content and an action area. The layout is inflated once in the constructor.
 * After that, bindMessage fills every part from a TemplateMessage, so the same view can be bound
 * again to another message. The content and action containers are emptied at the start of each
 * bind, which stops children from piling up across rebinds. The action count decides click
 * handling: with none the card is not clickable, with one the whole card runs that action, and
 * with more the buttons carry the clicks.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.component.BaseTemplateContentView;
import com.selnotro.atwork.modules.chat.component.TemplateActionButtonsView;
import com.selnotro.atwork.modules.chat.component.TemplateActionDetailView;
import com.selnotro.atwork.modules.chat.component.TemplateContentSingle;
import com.selnotro.atwork.modules.chat.component.TemplateContentTwoColumn;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.util.TemplateActionHandler;
import com.selnotro.atwork.utils.ImageLoaderHelper;

import java.util.List;

/**
 * 模版消息
 */
public class TemplateMessageView extends RelativeLayout implements ChatItem {


    /**
     * Forwarded to TemplateActionHandler and the action views whenever an action is run or drawn.
     */
    private Session session;
    private Context mContext;

    private View colorView;

    private View appInfoView;

    private View dividerView;

    private TextView appNameView;

    private ImageView appAvatarView;

    private TextView titleView;

    private TextView dateView;

    private LinearLayout contentContainer;

    private LinearLayout actionLayout;

    private LinearLayout actionButtonsLayout;

    /**
     * Only the ChatPostMessage overload of bindMessage stores this, and getMsgId reads it; calling
     * the TemplateMessage overload directly leaves it unchanged.
     */
    private TemplateMessage message;

    public TemplateMessageView(Context context, Session session) {
        super(context);
        mContext = context;
        this.session = session;
        initViews();
    }

    /**
     * The layout is inflated with this view as its parent, so its children attach here. The avatar
     * and name are looked up inside appInfoView, and the buttons container inside actionLayout.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.chat_template_message, this);
        colorView = rootView.findViewById(R.id.color_view);
        appInfoView = rootView.findViewById(R.id.app_info_view);
        dividerView = rootView.findViewById(R.id.diver);
        appNameView = (TextView) appInfoView.findViewById(R.id.app_name);
        appAvatarView = (ImageView) appInfoView.findViewById(R.id.app_avatar);
        titleView = (TextView) rootView.findViewById(R.id.template_title);
        dateView = (TextView) rootView.findViewById(R.id.template_date);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.template_content_view);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.template_action_layout);
        actionButtonsLayout = (LinearLayout) actionLayout.findViewById(R.id.action_buttons_layout);
    }

    /**
     * 绑定数据
     */
    public void bindMessage(TemplateMessage message) {
        // Each step rewrites its own part of the card, so a rebind replaces everything the
        // previous message set.
        setTopColor(message.mTopColor);
        bindAppInfo(message.mTopTitle, message.mTopAvatar);
        // deliveryTime is formatted with the date pattern that DateUtils picks for this context.
        bindTitle(message.mTitle, DateUtils.formatDate(message.deliveryTime, DateUtils.getDatePattern(mContext)));
        bindContents(message.mTemplateContents, message.mDataList);
        bindActions(message.mTemplateActions, message.mDataList);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // The cast requires a TemplateMessage; any other ChatPostMessage subtype throws
        // ClassCastException here.
        message = (TemplateMessage) chatPostMessage;
        bindMessage(message);
    }

    public String getMsgId() {
        // Returns null until a message has arrived through the ChatPostMessage overload.
        if (null == message) {
            return null;
        }

        return message.deliveryId;
    }

    // 绑定top颜色
    private void setTopColor(String topColor) {
        // A null or empty colour hides the strip instead of leaving the previous message's colour.
        if (TextUtils.isEmpty(topColor)) {
            colorView.setVisibility(GONE);
            return;
        }

        // Two things can fail here: Color.parseColor throws on text such as "#12" that is not a
        // valid colour, and the cast needs the strip's background to be a GradientDrawable. Either
        // failure hides the strip.
        try {
            int color = Color.parseColor(topColor);
            colorView.setVisibility(VISIBLE);
            GradientDrawable drawable = (GradientDrawable) colorView.getBackground();
            drawable.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            colorView.setVisibility(GONE);
        }
    }


    /**
     * 绑定应用icon和appName
     */

    private void bindAppInfo(String name, String icon) {
        // The divider is made visible again on every bind, because an earlier bind may have hidden
        // it.
        dividerView.setVisibility(VISIBLE);
        // The header and divider are hidden only when both values are empty; a name without an
        // icon still shows the header, without an avatar.
        if (TextUtils.isEmpty(icon) && TextUtils.isEmpty(name)) {
            appInfoView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
            return;
        }

        appInfoView.setVisibility(VISIBLE);
        appAvatarView.setVisibility(TextUtils.isEmpty(icon) ? GONE : VISIBLE);
        ImageLoaderHelper.displayMedia(icon, appAvatarView, ImageLoaderHelper.createAppIconOptions());
        appNameView.setText(name);
    }

    /**
     * 绑定标题日期
     */
    private void bindTitle(String title, String date) {
        titleView.setText(title);
        dateView.setText(date);
    }

    /**
     * 绑定内容数据
     */
    private void bindContents(List<List<TemplateMessage.TemplateContent>> contents, List<TemplateMessage.TemplateData> datas) {
        // Rows from the previous bind are removed before the early return, so an empty content
        // list leaves the container empty.
        contentContainer.removeAllViews();
        if (CollectionUtil.isEmpty(contents)) {
            return;
        }

        BaseTemplateContentView view;
        // Each inner list becomes one row: a size of exactly 1 gives a single-column view, and
        // every other size gives a two-column view.
        for (List<TemplateMessage.TemplateContent> items : contents) {
            if (items.size() == 1) {
                view = createSingleContent(items.get(0), datas);
            } else {
                view = createTwoColumnContent(items, datas);
            }
            contentContainer.addView(view);
        }
    }

    private TemplateContentSingle createSingleContent(TemplateMessage.TemplateContent item, List<TemplateMessage.TemplateData> datas) {
        TemplateContentSingle contentSingle = new TemplateContentSingle(mContext);
        contentSingle.setContent(item, datas);
        return contentSingle;
    }


    private TemplateContentTwoColumn createTwoColumnContent(List<TemplateMessage.TemplateContent> items, List<TemplateMessage.TemplateData> datas) {
        TemplateContentTwoColumn contentTwoColumn = new TemplateContentTwoColumn(mContext);
        contentTwoColumn.setContent(items, datas);
        return contentTwoColumn;
    }

    /**
     * 绑定按钮数据
     */
    private void bindActions(List<TemplateMessage.TemplateAction> actions, List<TemplateMessage.TemplateData> datas) {
        // The container is cleared and, when there are no actions, the card's own click listener
        // is removed so an old action cannot fire.
        actionButtonsLayout.removeAllViews();
        if (CollectionUtil.isEmpty(actions)) {
            setOnClickListener(null);
            return;
        }

        // A single action uses the detail layout and also makes the whole card clickable.
        if (actions.size() == 1) {
            addSingleAction(actions.get(0), datas);
            return;
        }

        addActionButtons(actions, datas);
    }

    /**
     * 一个按钮的样式 TemplateActionDetailView
     */
    private void addSingleAction(TemplateMessage.TemplateAction action, List<TemplateMessage.TemplateData> datas) {
        TemplateActionDetailView actionView = new TemplateActionDetailView(mContext);
        // The lambda captures this action, the data list and the session, so a tap anywhere on the
        // card runs the same handler as the action view.
        setOnClickListener(v ->
                TemplateActionHandler.handleAction(mContext, action, datas, session));

        // The detail view receives its own actionContentView as the target to fill.
        actionView.setAction(actionView.actionContentView, action, datas, session);
        actionButtonsLayout.addView(actionView);
    }

    /**
     * 绑定多按钮布局布局 TemplateActionButtonsView
     */
    private void addActionButtons(List<TemplateMessage.TemplateAction> actions, List<TemplateMessage.TemplateData> datas) {
        // With several actions the card-level listener is set to null, so taps only take effect
        // through the views built by setButtons.
        TemplateActionButtonsView actionButtonsView = new TemplateActionButtonsView(mContext);

        if (1 == actions.size()) {
            setOnClickListener(v ->
                    TemplateActionHandler.handleAction(mContext, actions.get(0), datas, session));
        } else {
            setOnClickListener(null);
        }


        actionButtonsView.setButtons(actions, datas, session);
        actionButtonsLayout.addView(actionButtonsView);
    }
}
