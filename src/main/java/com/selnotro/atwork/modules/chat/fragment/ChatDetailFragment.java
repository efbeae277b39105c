package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.MeetingNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity;
import com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.ChatMessageMenu;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListenerHolder;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListenerHolder;
import com.selnotro.atwork.modules.chat.listener.ReSendListenerHolder;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A chat: its name as title, its messages in the chat rows (the user's own on the right), an
 * input that sends text, and chat info from the title bar. Messages that reach the app for this
 * chat are added as they come; history fetched from the server (ChatInfoFragment's roaming
 * messages) too.
 */
public class ChatDetailFragment extends BaseChatFragment {

    /** The scene the message list is shown in. */
    public enum ChatModel {
        COMMON, SELECT
    }

    /** Extra of the "ROMAING_MESSAGE_RECEIVED" broadcast: the fetched messages. */
    public static final String EXTRA_ROMAING_MESSAGES = "EXTRA_ROMAING_MESSAGES";

    public static final String DATA_IDENTIFIER = "Identifier";

    /** Messages the chat sends as it opens. */
    public static final String DATA_SEND_MESSAGES = "DATA_SEND_MESSAGES";

    private static final int TYPE_LEFT_TEXT = 0;
    private static final int TYPE_RIGHT_TEXT = 1;
    private static final int TYPE_SYSTEM = 2;

    private TextView mTvTitle;
    private ListView mMessageList;
    private EditText mInputView;

    private String mIdentifier;
    private Session mSession;
    private final List<ChatPostMessage> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();

    private final BroadcastReceiver mRomaingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ChatPostMessage> messages = (List<ChatPostMessage>) intent.getSerializableExtra(EXTRA_ROMAING_MESSAGES);
            if (null == messages) {
                return;
            }
            for (ChatPostMessage message : messages) {
                addMessage(message);
            }
            refreshView();
        }
    };

    /** A message that reached the app or was made here: shown when it belongs to this chat. */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatPostMessage message = (ChatPostMessage) intent.getSerializableExtra(FileSizeFormatter.DATA_MESSAGE);
            if (null != message && null != mIdentifier && mIdentifier.equals(FileSizeFormatter.getTargetUser(message).mUserId)) {
                addMessage(message);
                refreshView();
            }
        }
    };

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    @Override
    protected void initViews(View view) {
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mMessageList = view.findViewById(R.id.chat_detail_message_list);
        mInputView = view.findViewById(R.id.chat_detail_input);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView infoView = view.findViewById(R.id.title_bar_common_right_text);
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(R.string.chat_info);
        infoView.setOnClickListener(v -> openChatInfo());
        view.findViewById(R.id.chat_detail_send).setOnClickListener(v -> sendText());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != getArguments()) {
            mIdentifier = getArguments().getString(DATA_IDENTIFIER);
        }

        mSession = SessionManager.getInstance().getSession(mIdentifier, null);
        mTvTitle.setText(null != mSession ? mSession.name : "");

        mMessageList.setAdapter(mAdapter);

        List<ChatPostMessage> toSend = null == getArguments() ? null : (List<ChatPostMessage>) getArguments().getSerializable(DATA_SEND_MESSAGES);
        if (null != toSend) {
            getArguments().remove(DATA_SEND_MESSAGES);
            for (ChatPostMessage message : toSend) {
                addMessage(message);
                SessionManager.getInstance().addMessageOnce(message, true);
                ChatMessageDispatcher.dispatch(mSession, message);
            }
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AtworkApplication.baseContext);
        broadcastManager.registerReceiver(mRomaingReceiver, new IntentFilter("ROMAING_MESSAGE_RECEIVED"));
        broadcastManager.registerReceiver(mMessageReceiver, new IntentFilter(FileSizeFormatter.ACTION_MESSAGE_ADDED));
        broadcastManager.registerReceiver(mRefreshReceiver, new IntentFilter(BurnReadHelper.ACTION_REFRESH_CHAT_UI));

        if (null != mIdentifier) {
            ChatAsyncStore.getInstance().loadLatestMessages(mActivity, mIdentifier, messages -> {
                if (!isAdded() || null == messages) {
                    return;
                }
                for (ChatPostMessage message : messages) {
                    addMessage(message);
                }
                refreshView();
            });
        }
    }

    /** The message once, in delivery order; a message already shown is replaced by this one. */
    private void addMessage(ChatPostMessage message) {
        int index = mMessages.indexOf(message);
        if (-1 != index) {
            mMessages.set(index, message);
        } else {
            mMessages.add(message);
        }
    }

    public void refreshView() {
        if (!isAdded()) {
            return;
        }
        Collections.sort(mMessages);
        mAdapter.notifyDataSetChanged();
        mMessageList.setSelection(mAdapter.getCount() - 1);
    }

    /** The messages the chat shows, oldest first. */
    public List<ChatPostMessage> getShownMessages() {
        return new ArrayList<>(mMessages);
    }

    /**
     * Sends the typed text to the chat; empty text is not sent. The message shows at once as
     * sending, is kept with the session, and goes out over the IM socket.
     */
    private void sendText() {
        String text = mInputView.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || null == mIdentifier) {
            return;
        }
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        ParticipantType toType = null != session && SessionType.Discussion == session.type ? ParticipantType.Discussion : ParticipantType.User;
        TextChatMessage message = TextChatMessage.newSendTextMessage(mActivity, text, mIdentifier, null == session ? null : session.mDomainId,
                toType, null == session ? null : session.orgId, null == session ? null : session.name, ChatDetailActivity.sIsBurnMode, -1, -1, null);
        mInputView.setText("");
        addMessage(message);
        refreshView();
        SessionManager.getInstance().addMessageOnce(message, true);
        ChatMessageDispatcher.dispatch(session, message);
    }

    /** A message that was not sent goes out again. */
    private void resend(ChatPostMessage message) {
        message.chatStatus = ChatStatus.Sending;
        refreshView();
        ChatMessageDispatcher.dispatch(SessionManager.getInstance().getSession(mIdentifier, null), message);
    }

    /**
     * The long-press menu of a message (ChatMessageMenu's items): copy, withdraw and delete act
     * here.
     */
    public void showMessageMenu(ChatPostMessage message) {
        String[] items = ChatMessageMenu.getMessageMenuItems(mActivity, message, null);
        new AlertDialog.Builder(mActivity).setItems(items, (dialog, which) -> onMenuItem(message, items[which])).show();
    }

    private void onMenuItem(ChatPostMessage message, String item) {
        if (item.equals(ChatMessageMenu.copyItemTitle) && message instanceof TextChatMessage) {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("", ((TextChatMessage) message).mContent));
        } else if (item.equals(ChatMessageMenu.deleteTitle)) {
            mMessages.remove(message);
            ChatAsyncStore.getInstance().deleteMessagesAndFiles(Collections.singletonList(message), null);
            refreshView();
        } else if (item.equals(ChatMessageMenu.undoTitle)) {
            UndoEventMessage undo = new UndoEventMessage();
            undo.deliveryId = UUID.randomUUID().toString();
            undo.deliveryTime = System.currentTimeMillis();
            undo.from = message.from;
            undo.to = message.to;
            undo.mToDomain = message.mToDomain;
            undo.mToType = message.mToType;
            undo.mEnvIds.add(message.deliveryId);
            message.chatStatus = ChatStatus.UnDo;
            refreshView();
            ChatMessageDispatcher.dispatch(SessionManager.getInstance().getSession(mIdentifier, null), undo);
        }
    }

    private final ChatItemLongClickListener mLongClickListener = new ChatItemLongClickListener() {
        @Override
        public void onShareLongClick(ShareChatMessage shareChatMessage) {
            showMessageMenu(shareChatMessage);
        }

        @Override
        public void onChatItemLongClick(ChatPostMessage chatPostMessage) {
            showMessageMenu(chatPostMessage);
        }

        @Override
        public void onChatItemLongPress(ChatPostMessage chatPostMessage) {
            showMessageMenu(chatPostMessage);
        }

        @Override
        public void onMeetingNoticeLongClick(MeetingNoticeChatMessage chatMessage) {
            showMessageMenu(chatMessage);
        }

        @Override
        public void onVoipLongClick(VoipChatMessage voipChatMessage) {
            if (null != voipChatMessage) {
                showMessageMenu(voipChatMessage);
            }
        }

        @Override
        public void onMultipartLongClick(MultipartChatMessage multipartChatMessage) {
            showMessageMenu(multipartChatMessage);
        }

        @Override
        public void onRedEnvelopeLongClick(RedEnvelopeChatMessage redEnvelopeChatMessage) {
            showMessageMenu(redEnvelopeChatMessage);
        }

        @Override
        public void onBingLongClick(BingPostMessage bingPostMessage) {
            showMessageMenu(bingPostMessage);
        }

        @Override
        public void onImageLongClick(ImageChatMessage imageChatMessage) {
            showMessageMenu(imageChatMessage);
        }

        @Override
        public void onMicroVideoLongClick(MicroVideoChatMessage microVideoChatMessage) {
            showMessageMenu(microVideoChatMessage);
        }

        @Override
        public void onVoiceLongClick(VoiceChatMessage voiceChatMessage) {
            showMessageMenu(voiceChatMessage);
        }

        @Override
        public void onFileLongClick(FileTransferChatMessage fileStatusMessage) {
            showMessageMenu(fileStatusMessage);
        }
    };

    /** Taps on rows: a text opens on its own screen, a merged forward shows its messages. */
    private final ChatItemClickListener mClickListener = new ChatItemClickListener() {
        @Override
        public void onChatItemRefresh() {
            refreshView();
        }

        @Override
        public void onChatItemAction(String identifier, String url) {
        }

        @Override
        public void onChatItemOpen(String identifier, String url) {
        }

        @Override
        public void onChatItemClick(ChatPostMessage chatPostMessage) {
        }

        @Override
        public void onMeetingNoticeClick(MeetingNoticeChatMessage chatMessage) {
        }

        @Override
        public void onVoipClick(VoipChatMessage voipChatMessage) {
        }

        @Override
        public void onMultipartClick(MultipartChatMessage multipartChatMessage) {
            startActivity(MultiPartDetailActivity.createMultiPartDetailIntent(mActivity, multipartChatMessage));
        }

        @Override
        public void onRedEnvelopeClick(RedEnvelopeChatMessage redEnvelopeChatMessage) {
        }

        @Override
        public void onTextClick(TextChatMessage textChatMessage, String text) {
            startActivity(MsgContentDetailActivity.createMsgContentDetailIntent(mActivity, textChatMessage));
        }

        @Override
        public void onImageClick(ImageChatMessage imageChatMessage) {
        }

        @Override
        public void onMicroVideoClick(MicroVideoChatMessage microVideoChatMessage) {
        }

        @Override
        public void onBingClick(BingPostMessage bingPostMessage) {
        }

        @Override
        public void onFileClick(FileTransferChatMessage fileStatusMessage) {
        }
    };

    private void openChatInfo() {
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        if (null != session) {
            startActivity(ChatInfoActivity.createIntent(mActivity, session));
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AtworkApplication.baseContext);
        broadcastManager.unregisterReceiver(mRomaingReceiver);
        broadcastManager.unregisterReceiver(mMessageReceiver);
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return true;
    }

    /** The chat rows: the user's own messages on the right, others' on the left, tips centred. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public ChatPostMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            ChatPostMessage message = getItem(position);
            if (message instanceof SystemChatMessage || message.isUndo()) {
                return TYPE_SYSTEM;
            }
            boolean mine = ChatSendType.SENDER == message.chatSendType
                    || LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext).equals(message.from);
            return mine ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (null == view) {
                switch (getItemViewType(position)) {
                    case TYPE_SYSTEM:
                        view = new SystemChatItemView(mActivity);
                        break;
                    case TYPE_RIGHT_TEXT:
                        view = new RightTextChatItemView(mActivity);
                        break;
                    default:
                        view = new LeftTextChatItemView(mActivity);
                        break;
                }
            }
            if (view instanceof ChatItemClickListenerHolder) {
                ((ChatItemClickListenerHolder) view).setChatItemClickListener(mClickListener);
            }
            if (view instanceof ChatItemLongClickListenerHolder) {
                ((ChatItemLongClickListenerHolder) view).setChatItemLongClickListener(mLongClickListener);
            }
            if (view instanceof ReSendListenerHolder) {
                ((ReSendListenerHolder) view).setReSendListener(ChatDetailFragment.this::resend);
            }
            ((ChatItem) view).bindMessage(getItem(position));
            return view;
        }
    }
}
