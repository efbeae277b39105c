/*
 * Drives a RecyclerView of history rows through BaseQuickAdapter. getDefItemViewType picks a row
 * kind from the message class, onCreateDefViewHolder builds the matching history view, and convert
 * binds the message to it. The type chosen from the message has to match the view built for it,
 * since convert casts the row to BasicHistoryItemView and then relies on bindMessage.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.component.history.BasicHistoryItemView;
import com.selnotro.atwork.modules.chat.component.history.TextHistoryItemView;
import com.selnotro.atwork.modules.chat.component.history.VoiceHistoryItemView;

import java.util.List;

/**
 * The rows of the message history: voice messages get a voice row, every other message a text
 * row. A message that is not text shows its session title (such as "[Image]") as its content.
 */
public class MessageHistoryAdapter extends BaseQuickAdapter<ChatPostMessage, BaseViewHolder> {

    /**
     * Type ids handed back to onCreateDefViewHolder; any value other than TYPE_VOICE builds a text
     * row.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_VOICE = 1;

    public MessageHistoryAdapter(List<ChatPostMessage> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Chosen from the class of the message at this position in the adapter's data.
        return getData().get(position) instanceof VoiceChatMessage ? TYPE_VOICE : TYPE_TEXT;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BasicHistoryItemView itemView;
        if (TYPE_VOICE == viewType) {
            itemView = new VoiceHistoryItemView(parent.getContext());
        } else {
            itemView = new TextHistoryItemView(parent.getContext());
        }
        // Rows fill the list's width and are as tall as their content.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatPostMessage item) {
        // Both row classes built above extend BasicHistoryItemView, so this cast holds for every
        // row.
        BasicHistoryItemView itemView = (BasicHistoryItemView) helper.itemView;
        itemView.bindMessage(item);
        // Text and voice rows keep what bindMessage showed. For other messages, such as an image,
        // the content line is overwritten after binding, so this must run after bindMessage.
        if (!(item instanceof TextChatMessage) && !(item instanceof VoiceChatMessage)) {
            TextView contentView = (TextView) itemView.findViewCached(R.id.tvContent);
            // A row with no tvContent child keeps what bindMessage gave it.
            if (null != contentView) {
                contentView.setText(item.getSessionShowTitle());
            }
        }
    }
}
