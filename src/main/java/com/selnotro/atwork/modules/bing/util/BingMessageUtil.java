/*
 * Static helpers for bing rooms and messages: building a session from a room, picking ids,
 * choosing display labels for previews and search results, showing the watermark, and applying
 * read acks. handleAckPost always updates the unread store and the cached room, and only notifies
 * the UI and the room manager when asked. The preview and search helpers turn a message type into
 * a resource label and fall back to the message's own text.
 */
package com.selnotro.atwork.modules.bing.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velbevan.db.service.dao.BingUnreadDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.utils.TextStyleUtils;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BingMessageUtil {

    /**
     * A room with a non-empty mOrgCode becomes a Discussion session carrying orgId and mToId as
     * identifier; otherwise only the type is set to User.
     */
    @NonNull
    public static Session createSession(BingRoom room) {
        Session session = new Session();
        if (!StringUtils.isEmpty(room.mOrgCode)) {
            session.orgId = room.mOrgCode;
            session.type = SessionType.Discussion;
            session.identifier = room.mToId;
        } else {
            session.type = SessionType.User;
        }
        return session;
    }

    /**
     * Bing messages are keyed by mBingId and every other message by its recipient.
     */
    public static String getTargetId(ChatPostMessage chatPostMessage) {
        if (chatPostMessage instanceof BingPostMessage) {
            BingPostMessage bingPostMessage = (BingPostMessage) chatPostMessage;
            return bingPostMessage.mBingId;
        }

        return chatPostMessage.to;
    }

    /**
     * Keeps the input order and any duplicates; an empty list gives an empty list.
     */
    public static List<String> extractBingIds(List<BingPostMessage> postMessageList) {
        List<String> bingIds = new ArrayList<>();
        for (BingPostMessage postMessage : postMessageList) {
            bingIds.add(postMessage.mBingId);
        }
        return bingIds;
    }

    public static void showWatermark(Context context, View targetView) {
        // Only a mode equal to "show", ignoring case, shows the watermark; in any other case the
        // view is left as it was, not hidden.
        boolean isShow = "show".equalsIgnoreCase(DomainSettingsManager.getInstance().getWatermarkMode());

        if (isShow) {
            targetView.setVisibility(View.VISIBLE);
            PersonInfoBinder.bindWatermark(context, targetView, null);
        }
    }

    /**
     * postMessage is checked first: bing text returns its content and bing voice returns the voice
     * label. Any other postMessage falls through to the chatMessage checks, which return a label
     * for file, voice, image and confirm messages and otherwise the message's searchable text.
     */
    public static String getSearchText(SearchBingItem item) {
        if (null != item.postMessage) {
            if (item.postMessage instanceof BingTextMessage) {
                return ((BingTextMessage) item.postMessage).mContent;
            } else if (item.postMessage instanceof BingVoiceMessage){
                return AtworkApplication.getResourceString(R.string.bing_pop_label_voice);
            }
        }

        if (item.chatMessage instanceof FileTransferChatMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_attachment);
        } else if (item.chatMessage instanceof VoiceChatMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_voice);
        } else if (item.chatMessage instanceof ImageChatMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_img);
        } else if (item.chatMessage instanceof BingConfirmChatMessage) {
            return AtworkApplication.getResourceString(R.string.had_confirmed);
        }

        return item.chatMessage.getSearchAbleString();
    }

    public static void handleAckPost(AckPostMessage ackPostMessage, boolean needCallBack) {
        // The ack's bingFrom is used as the discussion id for both the unread store and the room
        // lookup.
        String discussionId = ackPostMessage.bingFrom;
        // Copying the ids into a HashSet drops duplicates before deletion.
        BingUnreadDao.getInstance().deleteUnreadMessages(discussionId, new HashSet<String>(ackPostMessage.ackIds));
        BingRoom bingRoom = BingRoomManager.getInstance().findRoomById(AtworkApplication.baseContext, discussionId);
        if (bingRoom != null) {
            // The cached room is changed in place, so users who ack are removed from its refused
            // list.
            bingRoom.mRefusedUserIds.removeAll(ackPostMessage.ackIds);

            // The urgent flag is cleared only when the acked ids include the room's mFromName.
            if (bingRoom.mIsUrgent && ackPostMessage.ackIds.contains(bingRoom.mFromName)) {
                bingRoom.mIsUrgent = false;
            }
        }

        // The stored state has already changed at this point; the flag only controls whether the
        // total and count broadcasts, the list refresh and the manager callback run, in that
        // order.
        if (needCallBack) {
            BingBroadcastSender.sendTotalRefresh();
            BingBroadcastSender.sendBingCountRefresh();
            BingFragmentHelper.refreshBingList();
            BingRoomManager.getInstance().onAckMessage(ackPostMessage);
        }
    }

    public static void setHighlightText(TextView tvContent, String query) {
        // The highlight starts at the first place the query appears in the view's current text.
        TextStyleUtils.highlightText(tvContent, query, tvContent.getText().toString().indexOf(query));
    }

    /**
     * Files, voice and images map to resource labels and text messages to their content; any other
     * type yields an empty string.
     */
    public static String getPreviewLabel(ChatPostMessage postMessage) {
        String label = "";
        if (postMessage instanceof FileTransferChatMessage) {
            label = AtworkApplication.getResourceString(R.string.bing_pop_label_attachment);
        } else if (postMessage instanceof VoiceChatMessage) {
            label = AtworkApplication.getResourceString(R.string.bing_pop_label_voice);
        } else if (postMessage instanceof ImageChatMessage) {
            label = AtworkApplication.getResourceString(R.string.bing_pop_label_img);
        } else if (postMessage instanceof TextChatMessage) {
            label = ((TextChatMessage) postMessage).mContent;
        }

        return label;
    }
}
