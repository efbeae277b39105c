/*
 * Runs one chat screen. It finds the chat's session from the identifier argument and fills
 * mMessages from the local store, from broadcasts of new and roaming messages and, for an empty
 * service chat, from the server. MessageAdapter shows the list after each refreshView sorts it and
 * drops expired burn messages. Text goes straight to ChatMessageDispatcher, while images, voice,
 * files and micro-videos are first shown, stored with the session and uploaded, and their upload
 * callbacks send them on. A long press opens a menu of copy, forward, withdraw, delete and
 * multi-select; in SELECT mode taps toggle a message's select flag and the forward bar passes the
 * picked ones to the transfer screen. Receivers are registered in onViewCreated and unregistered
 * in onDestroyView, so only arrivals between the two update the list.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.selnotro.atwork.modules.chat.component.chat.VideoRecordDialog;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.send.upload.FileUploadCallback;
import com.selnotro.atwork.modules.chat.send.upload.ImageUploadCallback;
import com.selnotro.atwork.modules.chat.send.upload.MicroVideoUploadCallback;
import com.selnotro.atwork.modules.chat.send.upload.VoiceUploadCallback;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.utils.ChatImageHelper;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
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
import android.widget.LinearLayout;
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
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeGrabNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeRollbackNoticeChatMessage;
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
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.chat.activity.BurnDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.MultiImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.selnotro.atwork.modules.chat.helper.VoicePlayer;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity;
import com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.async.ReceiptLoader;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryParams;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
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
        /**
         * In COMMON a row tap opens its message. SELECT is entered from the long-press menu's More
         * item and left by back or after forwarding; while it holds, a tap toggles the message's
         * select flag instead.
         */
        COMMON, SELECT
    }

    /** Extra of the "ROMAING_MESSAGE_RECEIVED" broadcast: the fetched messages. */
    public static final String EXTRA_ROMAING_MESSAGES = "EXTRA_ROMAING_MESSAGES";

    /**
     * Argument key of the chat's id, read once in onViewCreated. Incoming messages are shown only
     * when their target user id equals it, and every session lookup, send and call here uses it.
     */
    public static final String DATA_IDENTIFIER = "Identifier";

    /** Messages the chat sends as it opens. */
    public static final String DATA_SEND_MESSAGES = "DATA_SEND_MESSAGES";

    /**
     * Row view types, one per kind of row built in getView. They must stay distinct and each below
     * getViewTypeCount's 15, since ListView recycles a convertView only into a row of the same
     * type and getView's casts rely on that.
     */
    private static final int TYPE_LEFT_TEXT = 0;
    private static final int TYPE_RIGHT_TEXT = 1;
    private static final int TYPE_SYSTEM = 2;
    private static final int TYPE_LEFT_ENVELOPE = 3;
    private static final int TYPE_RIGHT_ENVELOPE = 4;
    /** A message without a row view of its own (image, file, voice, burn ...): a plain line, tapped to open it. */
    private static final int TYPE_MEDIA = 5;
    private static final int TYPE_TEMPLATE = 6;
    private static final int TYPE_ARTICLE = 7;
    private static final int TYPE_ARTICLES = 8;
    private static final int TYPE_LEFT_BING_TEXT = 9;
    private static final int TYPE_RIGHT_BING_TEXT = 10;
    private static final int TYPE_LEFT_BING_VOICE = 11;
    private static final int TYPE_RIGHT_BING_VOICE = 12;
    private static final int TYPE_GRAB_NOTICE = 13;
    private static final int TYPE_ROLLBACK_NOTICE = 14;

    private TextView mTvTitle;
    private ListView mMessageList;
    private EditText mInputView;
    private ChatDetailInputView mChatInputView;
    private ChatMoreView mChatMoreView;
    private View mEmojiconContainer;
    private final EmojiconsFragment mEmojiconFragment = new EmojiconsFragment();
    /**
     * One record HUD for the fragment's life. It is shown on each record start, after a
     * still-added one is dismissed, and the input listener switches it between its RECORDING,
     * CANCEL and TOO_SHORT modes.
     */
    private final RecordDialogFragment mRecordDialog = new RecordDialogFragment();
    /**
     * The recorder of the latest record start. It is null until the first start, so the end and
     * cancel callbacks check it before use, and each new start replaces it.
     */
    private VoicePlayer mVoicePlayer;
    /**
     * Path the camera was told to write to. It is set when the photo is started and read when
     * REQUEST_CAMERA comes back OK, then sent as a one-picture list.
     */
    private String mCameraImagePath;
    /**
     * Request codes of the screens started for a result. onActivityResult tells the results apart
     * only by these, so each must stay distinct.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_FILE = 3;
    private static final int REQUEST_AT = 4;
    private static final int REQUEST_DROPBOX = 5;
    /** The members picked with "@" for the text being written. */
    private final List<com.selnotro.atwork.infrastructure.model.user.UserHandleInfo> mAtUsers = new ArrayList<>();
    /** Whether "@" picked all the group's members (the picker's "@all"). */
    private boolean mAtAll;

    private String mIdentifier;
    /**
     * Read once in onViewCreated, and null when no session is stored for the id. It gives the
     * title and is handed to template and article rows; the send and call paths look the session
     * up again instead.
     */
    private Session mSession;
    /**
     * Shared by the adapter and by every add, remove and forward here. refreshView sorts it and
     * drops expired burn messages, so adapter positions only hold between two refreshes.
     */
    private final List<ChatPostMessage> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private ChatModel mChatModel = ChatModel.COMMON;

    /**
     * Adds each message through addMessage, so one already shown is replaced, not doubled, then
     * refreshes once for the whole batch. An intent without the extra is ignored.
     */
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
            // Only a message whose target user id equals this chat's id is shown; with no
            // identifier, none is. Because the chat is open, each message shown here also clears
            // the session's unread count at once.
            if (null != message && null != mIdentifier && mIdentifier.equals(FileSizeFormatter.getTargetUser(message).mUserId)) {
                addMessage(message);
                refreshView();
                markRead();
            }
        }
    };

    /**
     * Any refresh request, such as one after a burn message was read, just redraws. refreshView
     * drops burn messages that have expired, so a burnt row disappears.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, as a fragment's view must be; the host attaches it.
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    /**
     * Finds the views and wires the title bar, the input bar, the more panel and the emoji panel.
     * The listeners passed here are fields declared further down; they already exist, since field
     * initializers run before any method.
     */
    @Override
    protected void initViews(View view) {
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mMessageList = view.findViewById(R.id.chat_detail_message_list);
        mInputView = view.findViewById(R.id.chat_detail_input);
        // Back in the title bar goes through onBackPressed, so in SELECT mode it first leaves the
        // mode instead of closing the chat.
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        // The title bar's right text is reused as the chat info button; openChatInfo does nothing
        // when the chat has no session.
        TextView infoView = view.findViewById(R.id.title_bar_common_right_text);
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(R.string.chat_info);
        infoView.setOnClickListener(v -> openChatInfo());
        mChatInputView = view.findViewById(R.id.chat_detail_input_include);
        mChatMoreView = view.findViewById(R.id.chat_detail_chat_more_view);
        mChatInputView.setFragment(this);
        mChatInputView.setChatDetailInputListener(mInputListener);
        mChatMoreView.initForChat();
        mChatMoreView.setChatMoreViewListener(mMoreListener);
        mEmojiconContainer = view.findViewById(R.id.chat_detail_chat_emojicon);
        // The emoji panel is a child fragment placed in its container. Whether it shows depends on
        // the container's visibility, which the input listener toggles.
        getChildFragmentManager().beginTransaction().add(R.id.chat_detail_chat_emojicon, mEmojiconFragment).commit();
        // the emoji panel's backspace and picks go into the input field
        mEmojiconFragment.a((EmojiconsFragment.OnEmojiconBackspaceClickedListener) v -> EmojiconsFragment.backspace(mInputView));
        mEmojiconFragment.a((com.rockerhieu.emojicon.b.a_2) emojicon -> EmojiconsFragment.input(mInputView, emojicon));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments mIdentifier stays null: the title is blank, no stored messages are
        // loaded, incoming messages never match and sendText refuses to send.
        if (null != getArguments()) {
            mIdentifier = getArguments().getString(DATA_IDENTIFIER);
        }

        mSession = SessionManager.getInstance().getSession(mIdentifier, null);
        mTvTitle.setText(null != mSession ? mSession.name : "");
        if (null != mSession && SessionType.User == mSession.type) {
            // titled as the chat list names a user's chat: by his name
            com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper.setSessionAvatar(new android.widget.ImageView(mActivity), mTvTitle, mSession, true);
        }
        // Opening the chat clears its unread count in the chat list straight away.
        markRead();

        mMessageList.setAdapter(mAdapter);

        // Messages handed in to be sent on opening. They are removed from the arguments first, so
        // a later onViewCreated on the same arguments finds none and does not send them twice.
        // Each one is shown, stored once with the session and dispatched as it is, with no upload
        // step.
        List<ChatPostMessage> toSend = null == getArguments() ? null : (List<ChatPostMessage>) getArguments().getSerializable(DATA_SEND_MESSAGES);
        if (null != toSend) {
            getArguments().remove(DATA_SEND_MESSAGES);
            for (ChatPostMessage message : toSend) {
                addMessage(message);
                SessionManager.getInstance().addMessageOnce(message, true);
                ChatMessageDispatcher.dispatch(mSession, message);
            }
        }

        // Registered here and unregistered in onDestroyView, so the receivers only act while the
        // view exists. Each of them ends in refreshView, which returns early once the fragment is
        // detached.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AtworkApplication.baseContext);
        broadcastManager.registerReceiver(mRomaingReceiver, new IntentFilter("ROMAING_MESSAGE_RECEIVED"));
        broadcastManager.registerReceiver(mMessageReceiver, new IntentFilter(FileSizeFormatter.ACTION_MESSAGE_ADDED));
        broadcastManager.registerReceiver(mRefreshReceiver, new IntentFilter(BurnReadHelper.ACTION_REFRESH_CHAT_UI));

        if (null != mIdentifier) {
            // Stored messages come back through a callback, hence the isAdded check; a null result
            // is ignored.
            ChatAsyncStore.getInstance().loadLatestMessages(mActivity, mIdentifier, messages -> {
                if (!isAdded() || null == messages) {
                    return;
                }
                com.selnotro.atwork.modules.chat.helper.BurnMessageHelper.extractExpiredBurnMessages(messages, true);
                for (ChatPostMessage message : messages) {
                    addMessage(message);
                }
                refreshView();
                // Only an empty service chat asks the server. A service chat with stored messages,
                // and a chat of any other type, shows just what was stored.
                if (messages.isEmpty() && null != mSession && SessionType.Service == mSession.type) {
                    loadAppMessages();
                }
            });
        }
    }

    /** The open chat's messages are read: its session in the chat list shows no unread. */
    private void markRead() {
        // The session is looked up again, not taken from mSession, so a session that appeared
        // after the chat opened is cleared as well. refreshSessions then redraws the chat list.
        SessionManager.getInstance().clearSessionUnread(mActivity, SessionManager.getInstance().getSession(mIdentifier, null));
        ChatHelper.refreshSessions();
    }

    /** A service app's chat with nothing stored takes the app's messages from the server, and keeps them. */
    private void loadAppMessages() {
        // Called only when mSession is set, which the caller checks. The request is built with 0
        // and 20, the session's org and the chat's id. Fetched messages are stored under this chat
        // as app messages and then shown; a failed fetch leaves the list as it is.
        MessageApi.fetchMessageHistory(mActivity, new MessageHistoryParams(0, 20, mSession.orgId, mIdentifier), new MessageApi.MessageFetchCallback() {
            @Override
            public void onMessagesFetched(List<ChatPostMessage> messages, int count) {
                SessionManager.getInstance().addMessages(mIdentifier, ParticipantType.App, messages);
                for (ChatPostMessage message : messages) {
                    addMessage(message);
                }
                refreshView();
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    /** The message once, in delivery order; a message already shown is replaced by this one. */
    private void addMessage(ChatPostMessage message) {
        // Matching uses ChatPostMessage's equals, so a message that arrives twice replaces the
        // shown copy in place instead of adding a second row. New messages go to the end unsorted,
        // and refreshView puts them in order.
        int index = mMessages.indexOf(message);
        if (-1 != index) {
            mMessages.set(index, message);
        } else {
            mMessages.add(message);
        }
    }

    public void refreshView() {
        // A callback may land after the fragment left its activity; then nothing is redrawn.
        if (!isAdded()) {
            return;
        }
        // Expired burn messages are removed from the list itself, not just hidden. Sorting then
        // follows ChatPostMessage's own order.
        com.selnotro.atwork.modules.chat.helper.BurnMessageHelper.removeExpiredBurnMessages(mMessages);
        Collections.sort(mMessages);
        mAdapter.notifyDataSetChanged();
        // Every refresh scrolls to the last row, so new and resent messages come into view.
        mMessageList.setSelection(mAdapter.getCount() - 1);
    }

    /** The messages the chat shows, oldest first. */
    public List<ChatPostMessage> getShownMessages() {
        // A copy, so a caller cannot change what the adapter shows.
        return new ArrayList<>(mMessages);
    }

    /**
     * Sends the typed text to the chat; empty text is not sent. The message shows at once as
     * sending, is kept with the session, and goes out over the IM socket.
     */
    private void sendText() {
        // Emptiness is checked on the trimmed text, but the text is sent untrimmed: "  hi " goes
        // out with its spaces, while "   " is not sent.
        String text = mInputView.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || null == mIdentifier) {
            return;
        }
        // When the picker chose everyone, KeyboardUtil.convertAtAllText rewrites the text before
        // the message is made.
        if (mAtAll) {
            text = com.selnotro.atwork.utils.KeyboardUtil.convertAtAllText(text);
        }
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        // A discussion session sends to a discussion. Any other session, or none, sends to a user.
        ParticipantType toType = null != session && SessionType.Discussion == session.type ? ParticipantType.Discussion : ParticipantType.User;
        // With no stored session, the domain, org and name are passed as null. The burn flag is
        // the shared static one toggled in the more panel.
        TextChatMessage message = TextChatMessage.newSendTextMessage(mActivity, text, mIdentifier, null == session ? null : session.mDomainId,
                toType, null == session ? null : session.orgId, null == session ? null : session.name, ChatDetailActivity.sIsBurnMode, -1, -1, null);
        // The picked members are copied into the message and the list is cleared. mAtAll is reset
        // even when nobody was picked, so the next text starts with no @ state.
        if (!mAtUsers.isEmpty()) {
            message.setAtUsers(new ArrayList<>(mAtUsers));
            message.setAtAll(mAtAll);
            mAtUsers.clear();
        }
        mAtAll = false;
        mInputView.setText("");
        addMessage(message);
        refreshView();
        SessionManager.getInstance().addMessageOnce(message, true);
        ChatMessageDispatcher.dispatch(session, message);
    }

    /** A message that was not sent goes out again; a media whose upload failed is uploaded again first. */
    private void resend(ChatPostMessage message) {
        // The status flips to Sending and the row redraws before anything goes out, so the retry
        // shows at once.
        message.chatStatus = ChatStatus.Sending;
        refreshView();
        // Media already uploaded (media id set) and every non-media message skip the upload and
        // are dispatched again as they are.
        String path = unsentMediaPath(message);
        if (null != path) {
            upload(SessionManager.getInstance().getSessionForMessage(mIdentifier, message), message, path);
            return;
        }
        ChatMessageDispatcher.dispatch(SessionManager.getInstance().getSession(mIdentifier, null), message);
    }

    /** The local file of a media message that has no media id yet, else null. */
    private String unsentMediaPath(ChatPostMessage message) {
        // Each media kind keeps its local copy in its own place: images and voice under the
        // message's delivery id, a file at its own path, a micro-video as deliveryId.mp4 in the
        // video directory. For example, an image message with id d1 and no media id gets back its
        // original path for d1.
        if (message instanceof ImageChatMessage && TextUtils.isEmpty(((ImageChatMessage) message).mediaId)) {
            return ImageUtil.getOriginalPath(mActivity, message.deliveryId);
        } else if (message instanceof VoiceChatMessage && TextUtils.isEmpty(((VoiceChatMessage) message).mediaId)) {
            return VoiceChatMessage.getAudioPath(mActivity, message.deliveryId);
        } else if (message instanceof FileTransferChatMessage && TextUtils.isEmpty(((FileTransferChatMessage) message).mediaId)) {
            return ((FileTransferChatMessage) message).filePath;
        } else if (message instanceof MicroVideoChatMessage && TextUtils.isEmpty(((MicroVideoChatMessage) message).mediaId)) {
            return microVideoPath(message.deliveryId);
        }
        return null;
    }

    private String microVideoPath(String deliveryId) {
        // The only place micro-video files are named, used when sending and when resending, so
        // both find the same file.
        return new File(FileUtils.getInstance().getVideoDirPath(mActivity), deliveryId + ".mp4").getAbsolutePath();
    }

    /**
     * Same choice as in sendText: Discussion only for a discussion session, User otherwise.
     */
    private ParticipantType toType(Session session) {
        return null != session && SessionType.Discussion == session.type ? ParticipantType.Discussion : ParticipantType.User;
    }

    /** A media message shows at once as sending, is kept with the session, and its file is uploaded; its upload callback sends it on. */
    private void sendMedia(ChatPostMessage message, String filePath) {
        // The session is looked up for the message, not only for the chat id, and is handed to the
        // upload callback that later sends the message.
        Session session = SessionManager.getInstance().getSessionForMessage(mIdentifier, message);
        addMessage(message);
        refreshView();
        SessionManager.getInstance().addMessageOnce(message, true);
        upload(session, message, filePath);
    }

    /**
     * The message kind picks the upload callback. Only images are uploaded as IMAGE; voice,
     * micro-video and file messages all go as FILE_UPLOAD_TYPE. Any message that is not an image,
     * voice or micro-video is taken as a file message.
     */
    private void upload(Session session, ChatPostMessage message, String filePath) {
        MediaCenterNetManager.UploadListener callback;
        String mediaType = MediaCenterNetManager.FILE_UPLOAD_TYPE;
        if (message instanceof ImageChatMessage) {
            ((ImageChatMessage) message).fileStatus = FileStatus.SENDING;
            callback = new ImageUploadCallback(session, (ImageChatMessage) message);
            mediaType = MediaCenterNetManager.IMAGE;
        } else if (message instanceof VoiceChatMessage) {
            ((VoiceChatMessage) message).fileStatus = FileStatus.SENDING;
            callback = new VoiceUploadCallback(session, (VoiceChatMessage) message);
        } else if (message instanceof MicroVideoChatMessage) {
            ((MicroVideoChatMessage) message).fileStatus = FileStatus.SENDING;
            callback = new MicroVideoUploadCallback(session, (MicroVideoChatMessage) message);
        } else {
            ((FileTransferChatMessage) message).fileStatus = FileStatus.SENDING;
            callback = new FileUploadCallback(session, (FileTransferChatMessage) message);
        }
        // A callback is added only when none is registered for this delivery id and upload type,
        // so resending a message does not register a second callback for the same upload.
        if (null == MediaCenterNetManager.getUploadListener(message.deliveryId, callback.getUploadType())) {
            MediaCenterNetManager.addUploadListener(callback);
        }
        MediaCenterNetManager.uploadFile(mActivity, MediaRequestBuilder.create().setType(mediaType).setMsgId(message.deliveryId).setFilePath(filePath));
    }

    /** Each picked picture goes as an image message: its thumbnail and a compressed copy kept under the message's id. */
    @SuppressLint("StaticFieldLeak")
    private void sendImages(List<String> paths) {
        // Each existing path gets its own background task, and missing files are skipped silently.
        // The tasks may finish in any order, but refreshView sorts the list each time, so rows
        // still come out in the messages' order.
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        User me = AtworkApplication.getLoginUserSync();
        for (String path : paths) {
            if (!FileUtils.exists(path)) {
                continue;
            }
            new AsyncTask<Void, Void, ImageChatMessage>() {
                @Override
                protected ImageChatMessage doInBackground(Void... params) {
                    // A GIF is read as it is, so it keeps its frames, while other pictures are
                    // compressed. If compression gives null, the raw bytes are saved instead.
                    boolean gif = ChatImageLoader.isGifFile(path);
                    byte[] thumbnail = ImageUtil.compressThumbnailFile(path);
                    byte[] image = gif ? FileUtils.readFileBytes(path) : ImageUtil.compressFullImageFile(path);
                    ImageChatMessage message = ImageChatMessage.newSendImageMessage(mActivity, thumbnail, me, mIdentifier, toType(session),
                            null == session ? null : session.mDomainId, gif, BodyType.Image, null == session ? null : session.orgId,
                            null == session ? null : session.name, ChatDetailActivity.sIsBurnMode, -1, -1, null);
                    // Thumbnail and original are stored under the new message's delivery id, the
                    // key unsentMediaPath and sendMedia use to find the file again. readImageInfo
                    // is given the result of saving the original.
                    ImageUtil.saveThumbnail(mActivity, message.deliveryId, thumbnail);
                    ChatImageHelper.readImageInfo(message, ImageUtil.saveOriginal(mActivity, message.deliveryId, null == image ? FileUtils.readFileBytes(path) : image));
                    return message;
                }

                @Override
                protected void onPostExecute(ImageChatMessage message) {
                    // The fragment may have been detached while the picture was compressed; then
                    // nothing is shown or sent.
                    if (isAdded()) {
                        sendMedia(message, ImageUtil.getOriginalPath(mActivity, message.deliveryId));
                    }
                }
            }.execute();
        }
    }

    /** Each picked file goes as a file message; one already on the media centre (a media id) is sent without upload. */
    private void sendFiles(List<FileData> files) {
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        // When TTL is enabled in the domain settings, the expiry time comes from its TTL;
        // otherwise -1 is passed.
        long ttl = DomainSettingsManager.getInstance().isTtlEnabled() ? DateUtils.getExpireTime(DomainSettingsManager.getInstance().getTtl()) : -1;
        for (FileData fileData : files) {
            FileTransferChatMessage message = FileTransferChatMessage.newFileTransferChatMessage(fileData, AtworkApplication.getLoginUserSync(), mIdentifier,
                    ParticipantType.User, toType(session), null == session ? null : session.mDomainId, BodyType.File,
                    null == session ? null : session.orgId, null == session ? null : session.name, ttl, null);
            // A file with no media id is uploaded first. A file that already has one is linked to
            // the media centre, marked as sent, shown, stored and dispatched at once.
            if (TextUtils.isEmpty(message.mediaId)) {
                sendMedia(message, fileData.filePath);
                continue;
            }
            MediaCenterNetManager.linkMedia(AtworkApplication.baseContext, message.mediaId);
            message.fileStatus = FileStatus.SENDED;
            addMessage(message);
            refreshView();
            SessionManager.getInstance().addMessageOnce(message, true);
            ChatMessageDispatcher.dispatch(SessionManager.getInstance().getSessionForMessage(mIdentifier, message), message);
        }
    }

    /** A recorded voice (kept under voiceMsgId) goes as a voice message. */
    private void sendVoice(String voiceMsgId, int duration) {
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        VoiceChatMessage message = VoiceChatMessage.newSendVoiceMessage(mActivity, VoiceChatMessage.getAudioPath(mActivity, voiceMsgId), duration,
                AtworkApplication.getLoginUserSync(), mIdentifier, ParticipantType.User, toType(session), null == session ? null : session.mDomainId,
                BodyType.Voice, null == session ? null : session.orgId, null == session ? null : session.name, ChatDetailActivity.sIsBurnMode, -1, -1);
        sendMedia(message, VoiceChatMessage.getAudioPath(mActivity, message.deliveryId));
    }

    /** A recorded (moved) or picked (copied) micro-video goes as a micro-video message, its file and first frame kept under the message's id. */
    private void sendMicroVideo(boolean recorded, String videoPath) {
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        // The clip's first frame becomes the thumbnail. When none can be read, the message is made
        // without one and no thumbnail is saved.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        byte[] thumbnail = null == frame ? null : BitmapUtil.compressToBytes(frame, Bitmap.CompressFormat.JPEG, AppConfig2.smallImageSizeLimit);
        MicroVideoChatMessage message = MicroVideoChatMessage.newSendMicroVideoMessage(thumbnail, AtworkApplication.getLoginUserSync(), mIdentifier,
                toType(session), null == session ? null : session.mDomainId, null == session ? null : session.orgId,
                null == session ? null : session.name, ChatDetailActivity.sIsBurnMode, -1, -1);
        try {
            // A recorded clip is moved to the message's file. If the move fails, or the clip was
            // picked, it is copied instead and the source stays in place. A failed copy shows an
            // error, and the message is neither shown nor sent.
            if (!recorded || !new File(videoPath).renameTo(new File(microVideoPath(message.deliveryId)))) {
                FileUtils.copyFile(videoPath, microVideoPath(message.deliveryId));
            }
        } catch (IOException e) {
            ToastUtil.showToastById(R.string.upload_file_error);
            return;
        }
        if (null != thumbnail) {
            ImageUtil.saveThumbnail(mActivity, message.deliveryId, thumbnail);
        }
        sendMedia(message, microVideoPath(message.deliveryId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The more panel closes after any result, cancelled ones too, since this runs before the
        // result code is checked.
        mChatMoreView.setVisibility(View.GONE);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_CAMERA == requestCode) {
            sendImages(Collections.singletonList(mCameraImagePath));
        } else if (REQUEST_IMAGE == requestCode && null != data) {
            // Null entries in the picked list are skipped, and a null list sends nothing.
            List<MediaItem> items = (List<MediaItem>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
            List<String> paths = new ArrayList<>();
            for (MediaItem item : null == items ? Collections.<MediaItem>emptyList() : items) {
                if (null != item) {
                    paths.add(item.filePath);
                }
            }
            sendImages(paths);
        } else if (REQUEST_AT == requestCode) {
            // The picker leaves its result in SelectResultStore, which onAtClick cleared before
            // opening it.
            List<com.selnotro.atwork.infrastructure.model.ShowListItem> picked = com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectResultStore.getSelectedList();
            StringBuilder names = new StringBuilder();
            com.selnotro.atwork.infrastructure.model.discussion.Discussion discussion = com.velbevan.cache.DiscussionCache.getInstance().getDiscussion(mIdentifier);
            // every other member of the group picked (the picker's "@all") is "@all", as on the bing screen
            if (null != discussion && !picked.isEmpty() && picked.size() == discussion.mMemberList.size() - 1) {
                mAtAll = true;
                names.append(getString(R.string.at_all_group)).append(' ');
            } else {
                for (com.selnotro.atwork.infrastructure.model.ShowListItem member : picked) {
                    // The first name gets no "@" and each later one does: picking A and B inserts
                    // "A @B ".
                    names.append(0 == names.length() ? "" : "@").append(member.getTitle()).append(' ');
                }
            }
            // Picks add to earlier ones. They go into the next text that is sent and are cleared
            // there.
            mAtUsers.addAll(com.selnotro.atwork.infrastructure.utils.ContactUtils.transferToHandleInfoList(picked));
            // The flag is raised only for the insert at the cursor and lowered right after it.
            mChatInputView.insertingAtItem = true;
            mInputView.getText().insert(mInputView.getSelectionEnd(), names);
            mChatInputView.insertingAtItem = false;
        } else if (REQUEST_FILE == requestCode && null != data) {
            // Files from the file picker and from the disk arrive under different extra keys but
            // are sent the same way.
            List<FileData> files = (List<FileData>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
            if (null != files) {
                sendFiles(files);
            }
        } else if (REQUEST_DROPBOX == requestCode && null != data) {
            List<FileData> files = (List<FileData>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL");
            if (null != files) {
                sendFiles(files);
            }
        }
    }

    /** The input bar: text is sent, the voice button records while held (the record HUD shows its state). */
    private final ChatDetailInputListener mInputListener = new ChatDetailInputListener() {
        @Override
        public void onMoreClick() {
            mEmojiconContainer.setVisibility(View.GONE);
            mChatMoreView.setVisibility(mChatMoreView.isShown() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onEmojiClick() {
            mChatMoreView.setVisibility(View.GONE);
            // The keyboard is hidden on every emoji tap, whether the panel opens or closes.
            KeyboardUtil.hideKeyboard(getActivity(), mInputView);
            mEmojiconContainer.setVisibility(mEmojiconContainer.isShown() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onInputClick() {
            mChatMoreView.setVisibility(View.GONE);
            mEmojiconContainer.setVisibility(View.GONE);
        }

        @Override
        public void onRecordSystemCancel() {
            // The dismiss is posted instead of done inline, and it allows state loss, so it may
            // run while the activity saves its state.
            new Handler().post(mRecordDialog::dismissAllowingStateLoss);
            if (null != mVoicePlayer) {
                mVoicePlayer.discardRecording();
                mVoicePlayer.cancelSampling();
            }
        }

        @Override
        public void onRecordStart() {
            // A HUD still showing from an earlier start is dismissed before it is shown again. Any
            // voice being played is stopped before recording begins.
            if (mRecordDialog.isAdded()) {
                mRecordDialog.dismiss();
            }
            mRecordDialog.show(getFragmentManager(), "RECORD");
            mVoicePlayer = new VoicePlayer();
            VoicePlayer.stopPlaying();
            // The listener keeps this start's recorder, so its callbacks act on it even after a
            // later start replaces mVoicePlayer.
            VoicePlayer player = mVoicePlayer;
            mVoicePlayer.setRecordListener(new VoicePlayer.RecordListener() {
                @Override
                public void timeout() {
                    // Timeout, finish and silence move their UI work onto the main thread with
                    // runOnUiThread.
                    mActivity.runOnUiThread(() -> {
                        mRecordDialog.dismiss();
                        ToastUtil.showToast(getResources().getString(R.string.recored_timeout));
                    });
                }

                @Override
                public void onRecordFinished(String voiceMsgId, int recordLength) {
                    // A finished recording is sent as a voice message under the id and length the
                    // recorder reports.
                    mActivity.runOnUiThread(() -> sendVoice(voiceMsgId, recordLength));
                }

                @Override
                public void onRecordTooShort() {
                    mRecordDialog.setMode(RecordDialogFragment.Mode.TOO_SHORT);
                }

                @Override
                public void onRecordSilent() {
                    // Silence ends sampling, closes the HUD, drops the recording and shows a
                    // one-button alert naming the app.
                    player.cancelSampling();
                    mActivity.runOnUiThread(() -> {
                        if (mRecordDialog.isAdded()) {
                            mRecordDialog.dismiss();
                        }
                        player.discardRecording();
                        new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.SIMPLE)
                                .setContentText(getString(R.string.tip_record_fail_no_auth, getString(R.string.app_name)))
                                .hideCancelButton().setRightButtonText(R.string.i_known).show();
                    });
                }
            });
            mVoicePlayer.startRecording();
        }

        @Override
        public void onRecordEnd() {
            // Finishing waits 200 ms after release. Nothing happens if no recording was ever
            // started.
            new Handler().postDelayed(() -> {
                if (null != mVoicePlayer) {
                    mVoicePlayer.finishRecording();
                    if (mRecordDialog.isAdded()) {
                        mRecordDialog.dismiss();
                    }
                }
            }, 200);
        }

        @Override
        public void onRecordCancelHint() {
            mRecordDialog.setMode(RecordDialogFragment.Mode.CANCEL);
        }

        @Override
        public void onRecordCancel() {
            // Cancelling before any start does nothing. Otherwise the recording is dropped at once
            // and the HUD closes 200 ms later.
            if (null == mVoicePlayer) {
                return;
            }
            mVoicePlayer.discardRecording();
            mVoicePlayer.cancelSampling();
            new Handler().postDelayed(() -> {
                if (mRecordDialog.isAdded()) {
                    mRecordDialog.dismiss();
                }
            }, 200);
        }

        @Override
        public void onRecordAbort() {
            if (null != mVoicePlayer) {
                mVoicePlayer.discardRecording();
            }
            // Abort closes the HUD at once, with or without a recorder.
            mRecordDialog.dismiss();
        }

        @Override
        public void onRecordIdle() {
        }

        @Override
        public void onSendText(String text) {
            // The text argument is not used; sendText reads the input field itself.
            sendText();
        }

        @Override
        public void onAtClick() {
            Session session = SessionManager.getInstance().getSession(mIdentifier, null);
            // Only group chats open the member picker; in a one-to-one chat the tap does nothing.
            // The store is cleared first, so the result holds only this pick.
            if (null != session && SessionType.Discussion == session.type) {
                com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction action = new com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction();
                action.setDiscussionId(mIdentifier);
                com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectResultStore.clear();
                startActivityForResult(com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity.createIntent(mActivity, action), REQUEST_AT);
            }
        }

        @Override
        public void onRecordingHint() {
            mRecordDialog.setMode(RecordDialogFragment.Mode.RECORDING);
        }

        @Override
        public void onCloseInput() {
            mChatMoreView.setVisibility(View.GONE);
            mEmojiconContainer.setVisibility(View.GONE);
        }

        @Override
        public boolean isRecordViewShown() {
            // Shown only once the dialog exists and reports its view as shown.
            return null != mRecordDialog.recordDialog && mRecordDialog.isViewShown();
        }

        @Override
        public void onAtCleared() {
        }
    };

    /**
     * The "more" panel: the camera's photo and picked pictures go as images, picked files and files
     * of the disk as files, a micro-video as recorded; a red envelope and a call are for this chat,
     * and burn after reading marks what is sent next.
     */
    private final ChatMoreView.ChatMoreViewListener mMoreListener = new ChatMoreView.ChatMoreViewListener() {
        @Override
        public void onCameraClick() {
            // During a call the camera is not opened; a toast tells the user instead.
            if (DurationFormatter.isInCall()) {
                ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
                return;
            }
            PermissionManager.getInstance().requestPermissions(ChatDetailFragment.this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Permission granted but no camera on the device gives a toast instead of
                    // starting the camera.
                    if (!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        ToastUtil.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                    } else {
                        mCameraImagePath = ContactActions.takePhoto(ChatDetailFragment.this, REQUEST_CAMERA);
                    }
                }

                @Override
                public void onDenied(String permission) {
                    KeyboardUtil.showPermissionDeniedAlert(getContext(), Manifest.permission.CAMERA);
                }
            });
        }

        @Override
        public void onImageClick() {
            startActivityForResult(MediaSelectActivity.createIntent(AtworkApplication.baseContext), REQUEST_IMAGE);
        }

        @Override
        public void onFileClick() {
            startActivityForResult(FileSelectActivity.newIntent(AtworkApplication.baseContext, FileSelectActivity.SelectMode.SEND, false), REQUEST_FILE);
        }

        @Override
        public void onMicroVideoClick() {
            mChatMoreView.setVisibility(View.GONE);
            VideoRecordDialog dialog = new VideoRecordDialog();
            // The dialog reports whether the clip was recorded, then its path, which is the order
            // sendMicroVideo takes them in.
            dialog.setRecordListener(ChatDetailFragment.this::sendMicroVideo);
            dialog.show(getFragmentManager(), "VIDEO_RECORD");
        }

        @Override
        public void onDropboxClick() {
            startActivityForResult(SaveToDropboxActivity.newIntent(mActivity, new Dropbox(), DropboxBaseActivity.DisplayMode.Send, false), REQUEST_DROPBOX);
        }

        @Override
        public void onRedEnvelopeClick() {
            Session session = SessionManager.getInstance().getSession(mIdentifier, null);
            // The source is a discussion for a group chat and a user otherwise, with the chat's
            // id, domain and name; domain and name are null without a session.
            startActivity(GiveRedEnvelopeActivity.newIntentForSource(mActivity, SourceInfo.newInstance(ParticipantType.Discussion == toType(session) ? SourceType.DISCUSSION : SourceType.USER,
                    mIdentifier, null == session ? null : session.mDomainId, null == session ? null : session.name)));
        }

        @Override
        public boolean onBurnModeClick() {
            // A static flag on ChatDetailActivity, so it is shared by every chat and read by each
            // text, image, voice and micro-video message created afterwards. The new value is
            // returned to the panel.
            ChatDetailActivity.sIsBurnMode = !ChatDetailActivity.sIsBurnMode;
            return ChatDetailActivity.sIsBurnMode;
        }

        @Override
        public void onShareClick() {
        }

        @Override
        public void onLocationClick() {
        }

        @Override
        public void onVoiceCallClick() {
            startCall(VoipType.VOICE);
        }

        @Override
        public void onVideoCallClick() {
            startCall(VoipType.VIDEO);
        }

        @Override
        public void onTransferClick() {
        }

        @Override
        public void onCollectClick() {
        }
    };

    /** A call of the type with the chat's members: the peer and the login user, or the group's members as the group's meeting. */
    private void startCall(VoipType voipType) {
        // The panel closes even when the call is refused.
        mChatMoreView.setVisibility(View.GONE);
        if (DurationFormatter.isInCall()) {
            ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        if (ParticipantType.Discussion == toType(session)) {
            // A group call first loads the group, then offers its member contacts together with
            // the group id. A failed load is reported through ErrorHandleUtil.
            DiscussionManager.getInstance().getDiscussionAsync(mActivity, mIdentifier, true, new DiscussionAsyncNetService.DiscussionItemCallback() {
                @Override
                public void onDiscussionLoaded(@NonNull Discussion discussion) {
                    startActivity(VoipSelectModeActivity.newIntent(mActivity, new ArrayList<>(discussion.mMemberContactList), mIdentifier, voipType));
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                }
            });
            return;
        }
        // A one-to-one call builds the peer from the chat id and the session's domain and name,
        // adds the login user, and passes no group id.
        User peer = new User();
        peer.mUserId = mIdentifier;
        peer.mDomainId = null == session ? null : session.mDomainId;
        peer.mName = null == session ? null : session.name;
        ArrayList<com.selnotro.atwork.infrastructure.model.ShowListItem> users = new ArrayList<>();
        users.add(peer);
        users.add(AtworkApplication.getLoginUserSync());
        startActivity(VoipSelectModeActivity.newIntent(mActivity, users, null, voipType));
    }

    /**
     * The long-press menu of a message (ChatMessageMenu's items): copy, forward, withdraw and delete act
     * here. It tells whether the peer has read the message (the peer's read receipt, if stored).
     */
    public void showMessageMenu(ChatPostMessage message) {
        // The receipt is loaded first because the menu items depend on it. The dialog opens only
        // if the fragment is still attached when the receipt arrives.
        ReceiptLoader.getInstance().loadReceipt(mIdentifier, message.deliveryId, receipt -> {
            if (!isAdded()) {
                return;
            }
            String[] items = ChatMessageMenu.getMessageMenuItems(mActivity, message, receipt);
            // The dialog passes back the tapped title itself, so onMenuItem matches titles, not
            // positions.
            new AlertDialog.Builder(mActivity).setItems(items, (dialog, which) -> onMenuItem(message, items[which])).show();
        });
    }

    private void onMenuItem(ChatPostMessage message, String item) {
        // Copy acts only on text messages. For any other message the copy title matches none of
        // the later branches, so nothing happens.
        if (item.equals(ChatMessageMenu.copyItemTitle) && message instanceof TextChatMessage) {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("", ((TextChatMessage) message).mContent));
        } else if (item.equals(ChatMessageMenu.forwardingTitle)) {
            com.selnotro.atwork.modules.group.module.TransferMessageControlAction action = new com.selnotro.atwork.modules.group.module.TransferMessageControlAction();
            action.setChatPostMessages(new ArrayList<>(Collections.singletonList(message)));
            startActivity(com.selnotro.atwork.modules.group.activity.TransferMessageActivity.Companion.getIntent(mActivity, action));
        } else if (item.equals(ChatMessageMenu.moreTitle)) {
            // More enters SELECT, which clears all select flags, and only then marks the
            // long-pressed message. The other order would clear its mark again.
            setChatModel(ChatModel.SELECT);
            message.select = true;
            refreshView();
        } else if (item.equals(ChatMessageMenu.deleteTitle)) {
            // Delete removes the row, then the stored message and its files.
            mMessages.remove(message);
            ChatAsyncStore.getInstance().deleteMessagesAndFiles(Collections.singletonList(message), null);
            refreshView();
        } else if (item.equals(ChatMessageMenu.undoTitle)) {
            // Withdraw sends an undo event with a fresh id and the current time, addressed like
            // the message and naming its delivery id. The local copy is marked UnDo at once, so
            // getItemViewType shows it as a system row.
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

    /**
     * SELECT (the menu's "More"): the rows show their select boxes and a tap selects, the forward
     * bar takes the input's place. COMMON restores the rows and clears the selection.
     */
    private void setChatModel(ChatModel model) {
        // Every switch clears all select flags: entering starts with nothing selected, and leaving
        // drops the selection. The method needs the view, since it finds the select bar there.
        mChatModel = model;
        for (ChatPostMessage shown : mMessages) {
            shown.select = false;
        }
        boolean select = ChatModel.SELECT == model;
        View bar = getView().findViewById(R.id.chat_detail_select_bar);
        bar.setVisibility(select ? View.VISIBLE : View.GONE);
        // The forward listener is set again on each switch and replaces the earlier one.
        bar.findViewById(R.id.chat_detail_select_forward).setOnClickListener(v -> chooseForwardMode());
        mChatInputView.setVisibility(select ? View.GONE : View.VISIBLE);
        mChatMoreView.setVisibility(View.GONE);
        refreshView();
    }

    /** The selected messages go one by one or merged into one, to the chat picked on the transfer screen. */
    private void chooseForwardMode() {
        String[] modes = {getString(R.string.forward_one_by_one), getString(R.string.forward_merged)};
        // The first item forwards one by one (FORWARD), the second forwards merged (MULTIPART).
        new AlertDialog.Builder(mActivity).setItems(modes, (dialog, which) -> forwardSelected(0 == which
                ? com.selnotro.atwork.modules.group.module.TransferMessageMode.FORWARD : com.selnotro.atwork.modules.group.module.TransferMessageMode.MULTIPART)).show();
    }

    private void forwardSelected(com.selnotro.atwork.modules.group.module.TransferMessageMode mode) {
        ArrayList<ChatPostMessage> selected = new ArrayList<>();
        for (ChatPostMessage shown : mMessages) {
            // Only selected messages that ChatMessageMenu allows for the chosen mode are taken, in
            // the list's order. When none qualify, nothing opens and SELECT stays on.
            if (shown.select && ChatMessageMenu.isForwardable(shown, com.selnotro.atwork.modules.group.module.TransferMessageMode.FORWARD == mode)) {
                selected.add(shown);
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        com.selnotro.atwork.modules.group.module.TransferMessageControlAction action = new com.selnotro.atwork.modules.group.module.TransferMessageControlAction();
        action.setChatPostMessages(selected);
        action.setTransferMessageMode(mode);
        startActivity(com.selnotro.atwork.modules.group.activity.TransferMessageActivity.Companion.getIntent(mActivity, action));
        // Leaving SELECT after the transfer screen is started clears the flags; the action already
        // holds its own list of the messages.
        setChatModel(ChatModel.COMMON);
    }

    /** A message of this chat that its sender withdrew shows as withdrawn at once. */
    @Override
    public void onUndoMsgReceive(UndoEventMessage undoMessage) {
        // Every shown message named by the undo event is marked, and one refresh then redraws them
        // as system rows.
        for (ChatPostMessage message : mMessages) {
            if (undoMessage.isMsgUndo(message.deliveryId)) {
                message.chatStatus = ChatStatus.UnDo;
            }
        }
        refreshView();
    }

    /**
     * Every long-press kind opens the same message menu; a null VoIP message is ignored.
     */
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
        // Callbacks with no action in this chat are left empty; onChatItemRefresh just redraws.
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
            RedEnvelopeHelper.openRedEnvelope(ChatDetailFragment.this, redEnvelopeChatMessage);
        }

        @Override
        public void onTextClick(TextChatMessage textChatMessage, String text) {
            startActivity(MsgContentDetailActivity.createMsgContentDetailIntent(mActivity, textChatMessage));
        }

        @Override
        public void onImageClick(ImageChatMessage imageChatMessage) {
            openImageSwitch(imageChatMessage);
        }

        @Override
        public void onMicroVideoClick(MicroVideoChatMessage microVideoChatMessage) {
            openImageSwitch(microVideoChatMessage);
        }

        @Override
        public void onBingClick(BingPostMessage bingPostMessage) {
            startActivity(com.selnotro.atwork.modules.bing.activity.BingDetailActivity.createIntent(mActivity, bingPostMessage.mBingId));
        }

        @Override
        public void onFileClick(FileTransferChatMessage fileStatusMessage) {
            // A GIF or still-image file opens in the picture viewer with the chat's other
            // pictures. Any other file opens the transfer dialog with the sender's id and the
            // session.
            if (fileStatusMessage.isGifType() || fileStatusMessage.isStaticImgType()) {
                openImageSwitch(fileStatusMessage);
                return;
            }
            FileTransferDialog dialog = new FileTransferDialog();
            dialog.setData(FileSizeFormatter.getSenderInfo(fileStatusMessage).mUserId, fileStatusMessage, SessionManager.getInstance().getSession(mIdentifier, null));
            dialog.show(getChildFragmentManager(), "FILE_DIALOG");
        }
    };

    /** A row for a message without a row view of its own: the send status of the user's own, then what it is. */
    private LinearLayout newMediaRow() {
        // Children are added in a fixed order, status then name line then select mark, because
        // bindMediaRow reads them back by index 0, 1 and 2.
        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // 12 dp in pixels: at density 2.0 this gives 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.addView(new ChatSendStatusView(mActivity));
        row.addView(new TextView(mActivity));
        row.addView(new android.widget.ImageView(mActivity));
        return row;
    }

    /** What the chat list shows for such a message; a tap opens it. */
    private View bindMediaRow(LinearLayout row, ChatPostMessage message) {
        ChatSendStatusView status = (ChatSendStatusView) row.getChildAt(0);
        // A message counts as the user's own when its send type is SENDER or its sender is the
        // login user. Only then does the status view get the message and resend as its resend
        // listener.
        if (ChatSendType.SENDER == message.chatSendType || LoginUserInfo.getInstance().getLoginUserId(mActivity).equals(message.from)) {
            status.setChatPostMessage(message);
            status.setReSendListener(this::resend);
        } else {
            status.setVisibility(View.GONE);
        }
        // the sender by display name, then the message's line
        com.selnotro.atwork.utils.ShowNameHelper.setDisplayName(com.selnotro.atwork.manager.model.ViewLoadOptions.create().setTextView((TextView) row.getChildAt(1))
                .setUserId(message.from).setDomainId(message.mFromDomain).setDisplayName(message.mMyName).setExtra("%s: " + message.getSessionShowTitle().replace("%", "%%")));
        android.widget.ImageView selectView = (android.widget.ImageView) row.getChildAt(2);
        // The select mark shows only in SELECT mode and reflects the message's flag. Rows are
        // rebound on every refresh, so a reused row never keeps another message's mark.
        selectView.setVisibility(ChatModel.SELECT == mChatModel ? View.VISIBLE : View.GONE);
        selectView.setImageResource(message.select ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
        row.setOnClickListener(v -> {
            // In SELECT a tap flips the flag and updates only this row's mark, without a full
            // refresh.
            if (ChatModel.SELECT == mChatModel) {
                message.select = !message.select;
                selectView.setImageResource(message.select ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
                return;
            }
            openMessage(message);
        });
        row.setOnLongClickListener(v -> {
            // In SELECT a long press is not consumed and opens no menu.
            if (ChatModel.SELECT == mChatModel) {
                return false;
            }
            showMessageMenu(message);
            return true;
        });
        return row;
    }

    private void openMessage(ChatPostMessage message) {
        // Burn is checked first, so a burn image, file or voice opens on the burn screen instead
        // of in its usual viewer.
        if (message.isBurn()) {
            BurnReadHelper.markRead(message); // the shown copy expires with the viewer's, so the list drops it once burnt
            startActivity(BurnDetailActivity.createIntent(mActivity, message, mIdentifier));
        } else if (message instanceof ImageChatMessage) {
            mClickListener.onImageClick((ImageChatMessage) message);
        } else if (message instanceof MicroVideoChatMessage) {
            mClickListener.onMicroVideoClick((MicroVideoChatMessage) message);
        } else if (message instanceof FileTransferChatMessage) {
            mClickListener.onFileClick((FileTransferChatMessage) message);
        } else if (message instanceof MultipartChatMessage) {
            mClickListener.onMultipartClick((MultipartChatMessage) message);
        } else if (message instanceof VoiceChatMessage) {
            // Voice plays in place; no screen is opened.
            VoicePlayer.playVoiceMessage(mActivity, (VoiceChatMessage) message, false, null);
        } else if (message instanceof ArticleChatMessage && !CollectionUtil.isEmpty(((ArticleChatMessage) message).articles)) {
            // Only the first article is opened.
            ArticleHelper.openArticle(mActivity, SessionManager.getInstance().getSession(mIdentifier, null), ((ArticleChatMessage) message).articles.get(0));
        } else {
            mClickListener.onChatItemClick(message);
        }
    }

    /** The viewer pages through the chat's pictures and videos, starting at the tapped one. */
    private void openImageSwitch(ChatPostMessage message) {
        // The viewer reads a static list, rebuilt here from the shown messages in their order.
        // Burn and withdrawn messages are skipped, and files are kept only when they are GIF or
        // still images. The starting index is the tapped message's place in that list.
        ImageSwitchInChatActivity.sImageChatMessageList.clear();
        for (ChatPostMessage shown : mMessages) {
            if (!shown.isBurn() && !shown.isUndo() && (shown instanceof ImageChatMessage || shown instanceof MicroVideoChatMessage
                    || shown instanceof FileTransferChatMessage && (((FileTransferChatMessage) shown).isGifType() || ((FileTransferChatMessage) shown).isStaticImgType()))) {
                ImageSwitchInChatActivity.sImageChatMessageList.add(shown);
            }
        }
        Intent intent = new Intent(mActivity, ImageSwitchInChatActivity.class);
        intent.putExtra(ImageSwitchInChatActivity.INTENT_IMAGE_COUNT, ImageSwitchInChatActivity.sImageChatMessageList.indexOf(message));
        startActivity(intent);
    }

    private void openChatInfo() {
        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        if (null != session) {
            startActivity(ChatInfoActivity.createIntent(mActivity, session));
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters what onViewCreated registered before the view goes, so no broadcast reaches
        // a fragment without views.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AtworkApplication.baseContext);
        broadcastManager.unregisterReceiver(mRomaingReceiver);
        broadcastManager.unregisterReceiver(mMessageReceiver);
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    protected boolean onBackPressed() {
        // Back first leaves SELECT; only in COMMON does it close the activity. Both cases report
        // the press as handled.
        if (ChatModel.SELECT == mChatModel) {
            setChatModel(ChatModel.COMMON);
            return true;
        }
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
            // Positions double as ids, so an id changes whenever refreshView reorders the list.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One more than the largest TYPE_ value, 14. ListView needs every getItemViewType
            // result to be below it.
            return 15;
        }

        @Override
        public int getItemViewType(int position) {
            ChatPostMessage message = getItem(position);
            // The checks run in order and the first match wins. A withdrawn message of any kind is
            // a system row, red envelope notices get their own rows, and only after that does the
            // sender decide left or right.
            if (message instanceof SystemChatMessage || message.isUndo()) {
                return TYPE_SYSTEM;
            }
            if (message instanceof RedEnvelopeGrabNoticeChatMessage) {
                return TYPE_GRAB_NOTICE;
            }
            if (message instanceof RedEnvelopeRollbackNoticeChatMessage) {
                return TYPE_ROLLBACK_NOTICE;
            }
            // The same test as bindMediaRow: send type SENDER, or the login user as sender.
            boolean mine = ChatSendType.SENDER == message.chatSendType
                    || LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext).equals(message.from);
            if (message instanceof RedEnvelopeChatMessage) {
                return mine ? TYPE_RIGHT_ENVELOPE : TYPE_LEFT_ENVELOPE;
            }
            if (message instanceof BingTextMessage) {
                return mine ? TYPE_RIGHT_BING_TEXT : TYPE_LEFT_BING_TEXT;
            }
            if (message instanceof BingVoiceMessage) {
                return mine ? TYPE_RIGHT_BING_VOICE : TYPE_LEFT_BING_VOICE;
            }
            if (message instanceof TemplateMessage) {
                return TYPE_TEMPLATE;
            }
            if (message instanceof ArticleChatMessage && !CollectionUtil.isEmpty(((ArticleChatMessage) message).articles)) {
                // One article gets the single-image row and two or more get the multi-image row.
                // An empty or null list falls through to the checks below.
                return 1 == ((ArticleChatMessage) message).articles.size() ? TYPE_ARTICLE : TYPE_ARTICLES;
            }
            // Anything that is neither text nor unknown, and any burn message even when it is
            // text, gets the plain media row. A burn text is therefore never shown in a text
            // bubble.
            if (!(message instanceof TextChatMessage || message instanceof UnknownChatMessage) || message.isBurn()) {
                return TYPE_MEDIA;
            }
            return mine ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The fragment builds and binds media rows itself. ListView hands back only a
            // convertView of the same type, so the cast to LinearLayout holds.
            if (TYPE_MEDIA == getItemViewType(position)) {
                return bindMediaRow(null != convertView ? (LinearLayout) convertView : newMediaRow(), getItem(position));
            }
            View view = convertView;
            if (null == view) {
                // A new view is made only when there is nothing to reuse. TYPE_LEFT_TEXT has no
                // case of its own and is built by the default branch.
                switch (getItemViewType(position)) {
                    case TYPE_SYSTEM:
                        view = new SystemChatItemView(mActivity);
                        break;
                    case TYPE_RIGHT_TEXT:
                        view = new RightTextChatItemView(mActivity);
                        break;
                    case TYPE_LEFT_ENVELOPE:
                        view = new LeftRedEnvelopeChatItemView(mActivity);
                        break;
                    case TYPE_RIGHT_ENVELOPE:
                        view = new RightRedEnvelopeChatItemView(mActivity);
                        break;
                    case TYPE_TEMPLATE:
                        view = new TemplateMessageView(mActivity, mSession);
                        break;
                    case TYPE_ARTICLE:
                        view = new SingleImageArticleItemView(mActivity, mSession);
                        break;
                    case TYPE_ARTICLES:
                        view = new MultiImageArticleItemView(mActivity, mSession);
                        break;
                    case TYPE_LEFT_BING_TEXT:
                        view = new LeftBingTextChatItemView(mActivity);
                        break;
                    case TYPE_RIGHT_BING_TEXT:
                        view = new RightBingTextChatItemView(mActivity);
                        break;
                    case TYPE_LEFT_BING_VOICE:
                        view = new LeftBingVoiceChatItemView(mActivity);
                        break;
                    case TYPE_RIGHT_BING_VOICE:
                        view = new RightBingVoiceChatItemView(mActivity);
                        break;
                    case TYPE_GRAB_NOTICE:
                        view = new RedEnvelopeNoticeChatItemView(mActivity);
                        break;
                    case TYPE_ROLLBACK_NOTICE:
                        view = new RedEnvelopeRollbackNoticeView(mActivity);
                        break;
                    default:
                        view = new LeftTextChatItemView(mActivity);
                        break;
                }
            }
            // Listeners are set on every bind, reused views included, so each row reports to this
            // fragment for whichever message it now shows.
            if (view instanceof ChatItemClickListenerHolder) {
                ((ChatItemClickListenerHolder) view).setChatItemClickListener(mClickListener);
            }
            if (view instanceof ChatItemLongClickListenerHolder) {
                ((ChatItemLongClickListenerHolder) view).setChatItemLongClickListener(mLongClickListener);
            }
            if (view instanceof ReSendListenerHolder) {
                ((ReSendListenerHolder) view).setReSendListener(ChatDetailFragment.this::resend);
            }
            // the rows take the select mode through ChatPagingCallback: next page enters it, previous page leaves it
            if (view instanceof com.selnotro.atwork.modules.chat.listener.ChatPagingCallback) {
                if (ChatModel.SELECT == mChatModel) {
                    ((com.selnotro.atwork.modules.chat.listener.ChatPagingCallback) view).onLoadNextPage();
                } else {
                    ((com.selnotro.atwork.modules.chat.listener.ChatPagingCallback) view).onLoadPreviousPage();
                }
            }
            ((ChatItem) view).bindMessage(getItem(position));
            return view;
        }
    }
}
