/*
 * Shows an incoming meeting message from another system as a left-side chat row with avatar, name
 * and content. Unlike the Bing rows, it extends RelativeLayout directly, so it keeps its own
 * select mode and listeners set through the holder interfaces. The paging callbacks switch select
 * mode: onLoadNextPage turns it on and onLoadPreviousPage turns it off. Binding accepts only
 * activity messages of the ESpaceChatMessage type and writes a formatted "created audio meeting"
 * line naming the sender. Avatar, content and whole-row taps each branch on select mode, so a tap
 * either toggles selection or goes to the listeners.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ESpaceChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListenerHolder;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListenerHolder;
import com.selnotro.atwork.modules.chat.listener.ChatPagingCallback;
import com.selnotro.atwork.utils.AvatarUtil;

/**
 * The message stays null until a matching message is bound, and the click handlers read it without
 * checking.
 */
public class LeftESpaceChatItemView extends RelativeLayout implements ChatItemClickListenerHolder, ChatItemLongClickListenerHolder, ChatPagingCallback, ChatItem {

    private Context mContext;
    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private ImageView selectView;

    private ESpaceChatMessage message;

    private boolean selectMode;

    private ChatItemClickListener clickListener;

    private ChatItemLongClickListener longClickListener;

    public LeftESpaceChatItemView(Context context) {
        super(context);
        mContext = context;
        initView();
        registerListener();
    }

    /**
     * Avatar taps are ignored for App senders. Other senders go to onChatItemAction only outside
     * select mode and only when a click listener is set.
     */
    private void registerListener() {
        avatarView.setOnClickListener(v -> {
            if (ParticipantType.App.equals(message.mFromType)) {
                return;
            }
            if (!selectMode && clickListener != null) {
                clickListener.onChatItemAction(message.from, message.mFromDomain);
            }
        });
        // The long press is always consumed. It opens the sender only for Discussion targets
        // outside select mode.
        avatarView.setOnLongClickListener(v -> {
            if (ParticipantType.Discussion.equals(message.mToType) && !selectMode && clickListener != null) {
                clickListener.onChatItemOpen(message.from, message.mFromDomain);
            }
            return true;
        });
        // The two checks below are mutually exclusive, so each tap either forwards to onVoipClick
        // with no message or toggles selection.
        contentView.setOnClickListener(v -> {
            if (!selectMode && clickListener != null) {
                clickListener.onVoipClick((VoipChatMessage) null);
            }
            if (selectMode) {
                message.select = !message.select;
                select(message.select);
            }
        });
        // The suppress flag on the shared ChatTextManager is set before the mode check, so it is
        // set even in select mode, where false is returned and the press is not consumed.
        contentView.setOnLongClickListener(v -> {
            ChatTextManager.getDefaultInstance().setSuppressClick(true);

            if (!selectMode) {
                longClickListener.onVoipLongClick((VoipChatMessage) null);
                return true;
            }
            return false;
        });
        // The whole row repeats the content view's tap logic, so taps outside the text act the
        // same way.
        this.setOnClickListener(v -> {
            if (!selectMode && clickListener != null) {
                clickListener.onVoipClick((VoipChatMessage) null);
            }
            if (selectMode) {
                message.select = !message.select;
                select(message.select);
            }
        });
    }

    /**
     * The selector starts hidden until onLoadNextPage switches select mode on.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_left_text_message, this);
        avatarView = view.findViewById(R.id.chat_left_text_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_text_username);
        contentView = (TextView) view.findViewById(R.id.chat_left_text_content);
        selectView = (ImageView) view.findViewById(R.id.left_text_select);
        selectView.setVisibility(View.GONE);
        // Marks phone numbers, email addresses and web URLs in the content text as links.
        Linkify.addLinks(contentView, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);

    }

    @Override
    public void onLoadPreviousPage() {
        selectMode = false;
        selectView.setVisibility(View.GONE);
    }

    /**
     * Shows the selected or unselected selector icon, depending on the flag.
     */
    public void select(boolean selected) {
        if (selected) {
            selectView.setImageResource(R.mipmap.icon_selected);
        } else {
            selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
        }
    }

    @Override
    public void onLoadNextPage() {
        selectMode = true;
        selectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        if (!(message instanceof ESpaceChatMessage)) {
            return;
        }
        this.message = (ESpaceChatMessage) message;
        if (!((ESpaceChatMessage) message).mIsActivity) {
            return;
        }

        if (ParticipantType.Discussion.equals(message.mToType)) {
            nameView.setVisibility(VISIBLE);
        }

        String meetingStr = String.format(
                getContext().getString(R.string.someone_create_audio_meeting),
                this.message.from
        );
        contentView.setText(meetingStr);

        select(this.message.select);
        loadAvatar();
    }


    /**
     * App senders load an app avatar keyed by the message's organisation id. Other senders load by
     * user id and domain.
     */
    private void loadAvatar() {
        if (ParticipantType.App.equals(message.mFromType)) {
            AvatarUtil.loadAppAvatar(avatarView, message.from, ((ESpaceChatMessage) message).mOrgId, false, true);
        } else {
            AvatarUtil.loadAvatarWithDomain(avatarView, message.from, message.mFromDomain, false, true);
        }
    }

    /**
     * Returns the bound message's delivery id, or null before the first matching bind.
     */
    public String getMsgId() {
        if (null != message) {
            return message.deliveryId;
        }
        return null;
    }

    @Override
    public void setChatItemLongClickListener(ChatItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void setChatItemClickListener(ChatItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
