/*
 * Draws one text chat bubble with an optional translation block below it. The view is built from
 * chat_right_text_message, and its avatar, send-status, select and source views are handed to the
 * superclass through the getter overrides. bindMessage stores the message and shows either its
 * linkified text or an "unknown message" placeholder. For text messages, updateTranslation decides
 * which translation views show and how both text views align. Taps and long presses on the bubble,
 * the text and the translation all go to one pair of handlers. These share a suppress-click flag
 * on the default ChatTextManager, and the message's select field is what select mode toggles.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.helper.ChatTextUtil;
import com.selnotro.atwork.modules.chat.helper.TranslateUtil;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.theme.manager.ThemeColors;

import java.util.UUID;

public class RightTextChatItemView extends RightBasicUserChatItemView {

    private ChatPostMessage message;
    private TextView contentView;
    private LinearLayout contentLayout;

    private TextView translateView;
    private View translateLine;
    private TextView translateSourceView;

    private ImageView avatarView;
    private ChatSendStatusView sendStatusView;
    private String instanceId;
    private MessageSourceView sourceView;
    private ImageView selectIcon;

    /**
     * initViews must run before registerListener, because the listeners are attached to the views
     * that initViews looks up.
     */
    public RightTextChatItemView(Context context) {
        super(context);
        initViews();
        registerListener();

        // A fresh random id is made for each view instance and passed with every text click, so
        // the receiver can tell which bubble raised it.
        instanceId = UUID.randomUUID().toString();
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectIcon;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return sourceView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return message;
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        setClickListeners();
        setLongClickListeners();
    }

    /**
     * The same handler sits on the layout and on both text views, so a long press anywhere on the
     * bubble acts the same.
     */
    private void setLongClickListeners() {
        contentLayout.setOnLongClickListener(v -> onLongClickContent());
        contentView.setOnLongClickListener(v -> onLongClickContent());
        translateView.setOnLongClickListener(v -> onLongClickContent());
    }

    private void setClickListeners() {
        contentLayout.setOnClickListener(v -> onClickContent());
        contentView.setOnClickListener(v -> onClickContent());
        translateView.setOnClickListener(v -> onClickContent());
    }

    /**
     * The suppress flag is raised before the select-mode check, so it is set in both branches.
     * Outside select mode the event is consumed, which by Android rules stops a click from firing
     * after the long press. In select mode it returns false, so the click handler still runs and
     * toggles selection.
     */
    private boolean onLongClickContent() {
        ChatTextManager.getDefaultInstance().setSuppressClick(true);
        if (!selectMode) {
            chatItemLongClickListener.onChatItemLongClick(message);
            return true;
        }

        return false;
    }

    /**
     * Clears the flag that a long press sets. In select mode a tap flips message.select and
     * redraws the tick. Otherwise only a TextChatMessage reaches the click listener, so taps on an
     * unknown-message bubble do nothing there.
     */
    private void onClickContent() {
        ChatTextManager.getDefaultInstance().setSuppressClick(false);

        if (selectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            if (message instanceof TextChatMessage && null != chatItemClickListener) {
                chatItemClickListener.onTextClick((TextChatMessage) message, instanceId);
            }
        }
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.chat_right_text_message, this);
        avatarView = (ImageView) root.findViewById(R.id.chat_right_text_avatar);
        contentLayout = (LinearLayout) root.findViewById(R.id.ll_chat_right_content);
        contentView = (TextView) root.findViewById(R.id.chat_right_text_content);
        translateView = (TextView) root.findViewById(R.id.chat_right_text_translate);
        translateLine = root.findViewById(R.id.v_line);
        translateSourceView = (TextView) root.findViewById(R.id.tv_translate_source);
        sendStatusView = (ChatSendStatusView) root.findViewById(R.id.chat_right_text_send_status);
        selectIcon = (ImageView) root.findViewById(R.id.right_text_select);
        contentView.setTextColor(ThemeColors.getPrimaryTextColor());

        sourceView = (MessageSourceView) root.findViewById(R.id.message_srouce_from);
    }

    @Override
    public void bindMessage(ChatPostMessage newMsgBase) {
        // The superclass binds first, then the message is stored, because getMessage and both
        // click handlers read this field.
        super.bindMessage(newMsgBase);

        this.message = newMsgBase;

        if (newMsgBase instanceof TextChatMessage) {
            TextChatMessage textChatMessage = (TextChatMessage) newMsgBase;


            // The text shown comes from ChatTextUtil.getShowText. updateTranslation uses the same
            // text when it compares lengths.
            String text = ChatTextUtil.getShowText(textChatMessage);
            CharSequence chatText = ChatTextManager.getDefaultInstance().linkify(getContext(), contentView, text);

            contentView.setText(chatText);

            updateTranslation(textChatMessage);


        } else if (newMsgBase instanceof UnknownChatMessage) {
            // On this path the translation views are hidden and the text is centred.
            String unknownMsgText = AtworkApplication.getResourceString(R.string.unknown_message);
            contentView.setText(unknownMsgText);
            setTranslateVisibility(false);
            setViewGravity(false, contentView);
            setViewGravity(false, translateView);
        }

    }

    @Override
    protected void showBurnStyle() {
        super.showBurnStyle();

        ViewHelper.refreshViewBackground(contentLayout);

    }

    /**
     * Normal style replaces the theme colour set in initViews with common_text_color. Burn style
     * only refreshes the background and leaves the text colour alone.
     */
    @Override
    protected void showNormalStyle() {
        super.showNormalStyle();

        ViewHelper.refreshViewBackground(contentLayout);

        contentView.setTextColor(ContextCompat.getColor( getContext(), R.color.common_text_color));
    }

    /**
     * The alignment is chosen from four cases. If translation is hidden, everything is centred. If
     * it is in progress, only the source line shows "translating" and the text is centred. If it
     * finished with an empty result, the block is hidden and the text centred. If there is a
     * result, all three views show. Then, for example, "hello" (5 chars) against "你好" (2 chars)
     * puts both on the left, while "abc" against "xyz" keeps them centred.
     */
    private void updateTranslation(TextChatMessage textMessage) {

        boolean viewToLeft;

        if (textMessage.isTranslateStatusVisible()) {

            if (textMessage.isTranslating()) {
                // 现在是翻译中, 居中
                showTranslating();
                translateSourceView.setText(R.string.text_translating);
                viewToLeft = false;

            } else {

                if(StringUtils.isEmpty(textMessage.getTranslatedResult())) {
                    // 隐藏翻译视图, 居中
                    setTranslateVisibility(false);
                    viewToLeft = false;

                } else {
                    // 显示翻译结果
                    setTranslateVisibility(true);

                    translateView.setText(textMessage.getTranslatedResult());
                    translateSourceView.setText(TranslateUtil.getTranslateSourceText(textMessage) );


                    int originLength = ChatTextUtil.getShowText(textMessage).length();
                    int translateLength = textMessage.getTranslatedResult().length();

                    if(originLength == translateLength) {
                        // 原文和翻译结果长度相同，居中
                        viewToLeft = false;

                    } else {
                        // 原文和翻译结果都居左
                        viewToLeft = true;
                    }
                }


            }

        } else {

            // 隐藏翻译视图, 原文居中
            setTranslateVisibility(false);
            viewToLeft = false;
        }

        setViewGravity(viewToLeft, contentView);
        setViewGravity(viewToLeft, translateView);
    }

    private void showTranslating() {
        ViewUtils.setVisible(translateLine, false);
        ViewUtils.setVisible(translateView, false);
        ViewUtils.setVisible(translateSourceView, true);
    }

    /**
     * The cast to LinearLayout.LayoutParams means each view passed here must sit directly in a
     * LinearLayout. This sets the view's position inside its parent, not the alignment of its
     * text. Calling setLayoutParams again applies the change.
     */
    private void setViewGravity(boolean viewToLeft, View view) {
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());

        int gravity;
        if(viewToLeft) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.CENTER;
        }

        layoutParams.gravity = gravity;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Unlike showTranslating, this always moves the divider, the translation and the source line
     * together.
     */
    private void setTranslateVisibility(boolean visible) {
        ViewUtils.setVisible(translateLine, visible);
        ViewUtils.setVisible(translateView, visible);
        ViewUtils.setVisible(translateSourceView, visible);
    }


}
