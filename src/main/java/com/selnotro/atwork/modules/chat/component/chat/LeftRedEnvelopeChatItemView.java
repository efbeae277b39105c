/*
 * Renders an incoming red-envelope chat message in the left-hand chat layout by handing the
 * message to an embedded RedEnvelopeInChatView. The inflated avatar, name, subtitle and select
 * views go back to LeftBasicUserChatItemView through the getter overrides. Both constructors
 * inflate the layout before registerListener runs, because the listeners attach to the inflated
 * envelope view. Taps and long presses on the envelope either toggle the message's selection flag
 * in select mode or go to the chat item listeners, so bindMessage must have run before either
 * fires.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;

public class LeftRedEnvelopeChatItemView extends LeftBasicUserChatItemView {

    private RedEnvelopeInChatView mRedEnvelopeView;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mSubTitleView;
    private ImageView mSelectView;

    /**
     * Set by bindMessage, where the cast throws ClassCastException for any other ChatPostMessage
     * type; getMessage also returns it to the base class.
     */
    private RedEnvelopeChatMessage mRedEnvelopeMessage;

    public LeftRedEnvelopeChatItemView(Context context) {
        super(context);
        // initView must come first: registerListener dereferences mRedEnvelopeView, which is null
        // until the layout is inflated.
        initView();
        registerListener();
    }

    public LeftRedEnvelopeChatItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
        registerListener();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_left_red_envelope, this);

        mAvatarView = (ImageView) view.findViewById(R.id.chat_left_red_envelope_avatar);
        mNameView = (TextView) view.findViewById(R.id.chat_left_red_envelope_username);
        mSubTitleView = (TextView) view.findViewById(R.id.chat_left_red_envelope_sub_title);
        mSelectView = (ImageView) view.findViewById(R.id.left_red_envelope_select);
        mRedEnvelopeView = (RedEnvelopeInChatView) view.findViewById(R.id.view_red_envelope_in_chat);

    }

    @Override
    public void bindMessage(ChatPostMessage chatMessage) {
        // The base bind runs before the field is assigned, so any base code that calls getMessage
        // during it still sees the previous message, or null on the first bind.
        super.bindMessage(chatMessage);
        this.mRedEnvelopeMessage = (RedEnvelopeChatMessage) chatMessage;

        mRedEnvelopeView.bindMessage(mRedEnvelopeMessage);

    }

    @Override
    protected void registerListener() {
        super.registerListener();
        mRedEnvelopeView.setOnClickListener(v -> onItemClick());

        mRedEnvelopeView.setOnLongClickListener(v -> onItemLongClick());

    }

    private boolean onItemLongClick() {
        // Returning true consumes the long press; in select mode false lets Android treat the
        // press as a click on release, which then toggles selection.
        if(!this.selectMode){
            chatItemLongClickListener.onRedEnvelopeLongClick(mRedEnvelopeMessage);

            return true;
        }

        return false;

    }

    private void onItemClick() {
        if(selectMode){
            // The flag lives on the message object, so the selection follows the message, and
            // select() redraws the marker from it.
            mRedEnvelopeMessage.select = !mRedEnvelopeMessage.select;
            select(mRedEnvelopeMessage.select);
        }else{
            if(chatItemClickListener != null) {
                chatItemClickListener.onRedEnvelopeClick(mRedEnvelopeMessage);
            }
        }

    }

    @Override
    protected ImageView getSelectView() {
        return mSelectView;
    }

    @Override
    protected TextView getNameView() {
        return mNameView;
    }

    @Override
    protected TextView getSubTitleView() {
        return mSubTitleView;
    }

    @Override
    protected ImageView getAvatarView() {
        return mAvatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return mRedEnvelopeMessage;
    }

    /**
     * This layout has neither an emergency confirmation view nor a message source view, so both
     * getters return null.
     */
    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }


}
