/*
 * Shows one line of text for system notices and for recall notices built by HideEventNotifier.
 * Article messages collapse the view entirely.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.helper.HideEventNotifier;

public class SystemChatItemView extends RelativeLayout implements ChatItem {

    private SystemChatMessage systemMessage;
    private TextView mMessageView;

    public SystemChatItemView(Context context) {
        super(context);
        initViews();

    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.chat_system_message, this);
        mMessageView = (TextView) root.findViewById(R.id.chat_system_message);
    }

    @Override
    public void bindMessage(ChatPostMessage newMsgBase) {

        // Articles are hidden with GONE so they take no space. Any other message sets VISIBLE
        // again, because this view may have been hidden by an earlier bind.
        if(newMsgBase instanceof ArticleChatMessage) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // A SystemChatMessage is checked before isUndo, so its content wins even if it is also
        // marked as undone.
        if(newMsgBase instanceof SystemChatMessage){
            systemMessage = (SystemChatMessage) newMsgBase;
            mMessageView.setText(systemMessage.content);
        }else if(newMsgBase.isUndo()) {
            //撤回消息通知
            setUndoContent(newMsgBase);
        }
    }

    private void setUndoContent(ChatPostMessage msg) {
        String content = HideEventNotifier.getUndoContent(getContext(), msg);
        mMessageView.setText(content);
    }


    /**
     * systemMessage is set only in the SystemChatMessage branch, so binding a recall notice or an
     * article does not change what this returns.
     */
    public String getMsgId() {
        if(systemMessage != null){
            return systemMessage.deliveryId;
        }
        return null;
    }
}
