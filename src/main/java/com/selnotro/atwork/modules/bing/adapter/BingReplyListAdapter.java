/*
 * Shows one room's reply messages as a RecyclerView list of mixed kinds (text, image, GIF, voice,
 * confirm, file and link share), all inflated from item_bing_msg_list. onCreateViewHolder attaches
 * the click and long-click listeners once per holder. Each listener turns the holder's layout
 * position minus the header count into an index into messages, the same list given to the base
 * adapter. convert passes each message to bindMessage, which fills sender, avatar, time and
 * divider, then calls a per-kind binder that picks a ReplyContentType. The holder's
 * bindContentType then shows the matching view, hides the others, and updates send status and
 * progress. Image and file taps go to the ImageFileCallback, and voice taps start or stop
 * VoicePlayer.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.user.UserNetService;
import com.selnotro.atwork.chatpost.ChatPostMessageListener;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.callback.ImageFileCallback;
import com.selnotro.atwork.modules.bing.callback.SendTask;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.chat.helper.VoicePlayer;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ChatImageHelper;
import com.selnotro.atwork.utils.DateFormatter;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class BingReplyListAdapter extends BaseQuickAdapter<ChatPostMessage, BingReplyListAdapter.ReplyItemViewHolder> {

    private Context mContext;
    /**
     * The list given to the constructor and to super. Click handlers look up items here by layout
     * position minus header count, not through the base adapter.
     */
    public List<ChatPostMessage> messages;
    private String roomId;
    /**
     * Read only when a holder is created and copied into it, so it must be set before rows are
     * created. Holders made earlier keep the value they received.
     */
    private ChatPostMessageListener reSendListener;
    private ItemLongClickListener longClickListener;

    public void setReSendListener(ChatPostMessageListener reSendListener) {
        this.reSendListener = reSendListener;
    }

    /**
     * Receives image and file taps from the content frame; set it through setMediaListener before
     * such a tap can happen.
     */
    private ImageFileCallback mediaListener;

    public void setMediaListener(ImageFileCallback listener) {
        this.mediaListener = listener;
    }

    public BingReplyListAdapter(Context mContext, List<ChatPostMessage> messages, String roomId, ItemLongClickListener longClickListener) {
        super(messages);

        this.mContext = mContext;
        this.roomId = roomId;
        this.messages = messages;
        this.longClickListener = longClickListener;
    }

    @Override
    protected ReplyItemViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ReplyItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bing_msg_list, parent, false));
    }

    /**
     * Wires listeners here rather than in convert, so each holder gets them once. Each listener
     * works out its item at click time because the holder's position changes as it is recycled.
     */
    @Override
    public ReplyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ReplyItemViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // Holders whose view has no rl_item_root are returned without any listeners or resend
        // wiring.
        if (viewHolder.itemRoot == null) {
            return viewHolder;
        }

        viewHolder.setReSendListener(reSendListener);

        setLongClickListeners(viewHolder);

        viewHolder.avatarView.setOnClickListener(v -> {
            // Example: with one header, a holder at layout position 3 reads messages.get(2).
            int position = (viewHolder.getLayoutPosition() - getHeaderLayoutCount());
            ChatPostMessage message = messages.get(position);

            // Loads the sender by id and domain, then opens PersonalInfoActivity on success or
            // passes the error code and message to ErrorHandleUtil on failure.
            UserManager.getInstance().loadUserById(mContext, message.from, message.mFromDomain, new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {

                @Override
                public void onUserLoaded(@NonNull User user) {

                    mContext.startActivity(PersonalInfoActivity.createIntent(mContext, user));

                }

                @Override
                public void fail(int errorCode, String errorMsg) {

                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });

        });

        viewHolder.fl_content_frame.setOnClickListener(v -> {

            // Taps that isFastClick(500) flags are dropped, so one quick double tap does not open
            // media or toggle playback twice.
            if (ClickUtils.isFastClick(500)) {
                return;
            }

            int realPosition = (viewHolder.getLayoutPosition() - getHeaderLayoutCount());
            ChatPostMessage message = messages.get(realPosition);

            // Images and files are handed to mediaListener; voice messages toggle playback here;
            // other kinds ignore the tap.
            if (message instanceof ImageChatMessage) {

                mediaListener.onImageMessage((ImageChatMessage) message);



            } else if (message instanceof FileTransferChatMessage) {

                mediaListener.onFileMessage((FileTransferChatMessage) message);


            } else if (message instanceof VoiceChatMessage) {

                VoiceChatMessage voiceChatMessage = (VoiceChatMessage) message;
                // The message's playing flag decides the action: if it is set, the player is
                // stopped and the flag cleared; otherwise playVoice starts it.
                if (voiceChatMessage.playing) {
                    VoicePlayer.stopPlaying();
                    voiceChatMessage.playing = false;

                } else {
                    playVoice(viewHolder, voiceChatMessage);
                }

            }

        });


        return viewHolder;
    }

    @Override
    protected void convert(ReplyItemViewHolder holder, ChatPostMessage item) {
        bindMessage(holder, item);
    }

    /**
     * A null item returns at once, so the holder keeps whatever it showed for its previous
     * message.
     */
    protected void bindMessage(ReplyItemViewHolder holder, ChatPostMessage item) {

        if (item == null) {

            return;
        }

        int position = (holder.getLayoutPosition() - getHeaderLayoutCount());


        BingRoomManager.getInstance().showSenderName(holder.nameText, item, roomId);

        AvatarUtil.loadAvatarWithDomain(holder.avatarView, item.from, item.mFromDomain, false, true);

        holder.timeText.setText(DateFormatter.formatTime(AtworkApplication.baseContext, item.deliveryTime));
        // Hides the divider under the last item. For example, with no headers and 5 items,
        // position 4 hides it and positions 0 to 3 show it.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);

        }


        // Each known kind picks its own ReplyContentType; every other message falls to the MEDIA
        // card.
        if (item instanceof ImageChatMessage) {

            bindImage((ImageChatMessage) item, holder);

        } else if (item instanceof TextChatMessage) {

            bindText((TextChatMessage) item, holder);

        } else if (item instanceof BingConfirmChatMessage) {

            bindConfirm((BingConfirmChatMessage) item, holder);

        } else if (item instanceof VoiceChatMessage) {
            bindVoice((VoiceChatMessage) item, holder);
        } else {
            // Icon, title and content are cleared before the file or share binder runs, so a share
            // whose type is not Link, or any other kind, shows an empty card instead of a recycled
            // row's values.
            holder.bindContentType(ReplyContentType.MEDIA, item);
            holder.fileIcon.setImageDrawable(null);
            holder.mTvTitle.setText("");
            holder.contentText.setText("");
            if (item instanceof FileTransferChatMessage) {
                bindFile((FileTransferChatMessage) item, holder);
            } else if (item instanceof ShareChatMessage) {
                ShareChatMessage shareChatMessage = (ShareChatMessage) item;
                if (ShareChatMessage.ShareType.Link.toString().equalsIgnoreCase(shareChatMessage.getShareType())) {
                    bindShare(holder, shareChatMessage);
                }

            }
        }
    }

    /**
     * All four views report the same adapter position (layout position minus header count) and
     * return true, so the long press is consumed and the view gets no normal click.
     */
    private void setLongClickListeners(ReplyItemViewHolder holder) {


        holder.contentText.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick((holder.getLayoutPosition() - getHeaderLayoutCount()));
            return true;
        });

        holder.itemRoot.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick((holder.getLayoutPosition() - getHeaderLayoutCount()));
            return true;
        });

        holder.fl_content_frame.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick((holder.getLayoutPosition() - getHeaderLayoutCount()));
            return true;
        });

        holder.textMessage.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick((holder.getLayoutPosition() - getHeaderLayoutCount()));
            return true;
        });


    }


    /**
     * Two checks run before playback: an active VoIP meeting shows a toast and stops here, and a
     * voice file still downloading returns silently.
     */
    private void playVoice(ReplyItemViewHolder viewHolder, VoiceChatMessage voiceChatMessage) {


        if (DurationFormatter.isVoipMeetingHandling()) {
            ToastUtil.showFormattedToastById(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }



        if (MediaCenterNetManager.isDownloading(voiceChatMessage.getMediaId())) {


            // The playing flag stays unset here, so a later tap tries playback again.
            return;
        }

        // The flag is set before playback starts, so a tap during playback takes the stop branch
        // and a rebind draws the stop icon through bindVoice.
        voiceChatMessage.playing = true;

        VoicePlayer.playChatMessage(mContext, voiceChatMessage, new SendTask() {

            @Override
            public void start() {
                // The icon change is posted to voiceText so it runs on the UI thread whatever
                // thread delivers the callback; start swaps in the stop icon.
                viewHolder.voiceText.post(() -> viewHolder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null));

            }

            @Override
            public void send(ChatMessage message) {
                // On completion the play icon is restored, and a voice message passed back is
                // marked played through BingFragmentHelper.
                viewHolder.voiceText.post(() -> viewHolder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null));

                if (message instanceof VoiceChatMessage) {
                    BingFragmentHelper.markVoicePlayed((VoiceChatMessage) message);
                }

            }
        });

    }

    /**
     * Shows the icon that FileIconResolver picks for fileType, the file name as the title, and the
     * size formatted by FileSizeFormatter as the content line.
     */
    private void bindFile(FileTransferChatMessage fileItem, ReplyItemViewHolder holder) {

        holder.fileIcon.setImageResource(FileIconResolver.getFileIcon(fileItem.fileType));
        holder.mTvTitle.setText(fileItem.name);
        String sizeDisplay = FileSizeFormatter.formatSize(fileItem.size);
        holder.contentText.setText(sizeDisplay);
    }

    /**
     * Loads the article cover into fileIcon with rounded options whose fallback is icon_copy_chat.
     * With a title, the title and URL fill the two lines; without one, the URL becomes the title
     * and the content line is blank.
     */
    private void bindShare(ReplyItemViewHolder holder, ShareChatMessage shareChatMessage) {
        ImageLoaderHelper.displayImage(ArticleHelper.getCoverUrl(shareChatMessage.getContent()), holder.fileIcon, ImageLoaderHelper.createRoundedOptions(R.mipmap.icon_copy_chat));
        if (!TextUtils.isEmpty(shareChatMessage.getContent().title)) {
            holder.mTvTitle.setText(shareChatMessage.getContent().title);
            holder.contentText.setText(shareChatMessage.getContent().url);
        } else {
            holder.mTvTitle.setText(shareChatMessage.getContent().url);
            holder.contentText.setText("");
        }


    }

    /**
     * ChatTextManager linkifies mContent against textMessage, and the resulting SpannableString is
     * shown as the text.
     */
    private void bindText(TextChatMessage item, ReplyItemViewHolder holder) {

        holder.bindContentType(ReplyContentType.TEXT, item);

        SpannableString spannableString = ChatTextManager.getDefaultInstance().linkify(mContext, holder.textMessage, item.mContent);
        holder.textMessage.setText(spannableString);

    }

    /**
     * GIFs go to the GIF frame; the view is tagged with deliveryId before the load starts. Other
     * images are shown in the static imageView.
     */
    private void bindImage(ImageChatMessage imageItem, ReplyItemViewHolder holder) {

        if (imageItem.isGif) {
            holder.bindContentType(ReplyContentType.GIF, imageItem);
            holder.gifImage.setTag(imageItem.deliveryId);
            ChatImageHelper.loadGifIntoView(mContext, holder.gifImage, holder.gifTagIcon, imageItem);

        } else {

            holder.bindContentType(ReplyContentType.IMAGE, imageItem);
            ChatImageHelper.displayChatImage(imageItem, holder.imageView);
        }

    }

    /**
     * Confirm messages need no data of their own; selecting BING_CONFIRM shows the confirm text
     * view.
     */
    private void bindConfirm(BingConfirmChatMessage item, ReplyItemViewHolder holder) {
        holder.bindContentType(ReplyContentType.BING_CONFIRM, item);
    }


    /**
     * Shows the duration with a trailing double-quote mark (duration 8 gives 8") and picks the
     * stop or play icon from the playing flag, so a recycled row matches the current playback
     * state.
     */
    private void bindVoice(VoiceChatMessage item, ReplyItemViewHolder holder) {
        holder.bindContentType(ReplyContentType.VOICE, item);

        holder.voiceText.setText(item.duration + "\"");

        if (item.playing) {
            holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null);
        } else {
            holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null);

        }


    }

    /**
     * Holds every content view of item_bing_msg_list. bindContentType keeps just one content view
     * visible per message.
     */
    public static class ReplyItemViewHolder extends BaseViewHolder {


        private ImageView avatarView;
        private TextView nameText;
        private TextView timeText;

        private RelativeLayout itemRoot;

        private FrameLayout gifFrame;
        private TextView confirmText;
        private TextView voiceText;


        private ChatSendStatusView sendStatusView;

        private GifImageView gifImage;
        private ImageView gifTagIcon;

        private ImageView imageView;
        private TextView textMessage;

        private FrameLayout fl_content_frame;


        private ChatPostMessageListener reSendListener;

        private RelativeLayout otherMessageLayout;
        private ImageView fileIcon;
        private TextView mTvTitle;
        private TextView contentText;
        private RelativeLayout fileProgressLayout;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView infoText;


        private View bottomLine;


        public ReplyItemViewHolder(View view) {
            super(view);

            itemRoot = view.findViewById(R.id.rl_item_root);
            avatarView = view.findViewById(R.id.chat_left_multipart_avatar);
            nameText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);

            fl_content_frame = view.findViewById(R.id.fl_content);
            gifFrame = view.findViewById(R.id.fl_gif_message);
            confirmText = view.findViewById(R.id.tv_confirm);
            voiceText = view.findViewById(R.id.tv_bing_voice);
            gifImage = view.findViewById(R.id.iv_gif);
            gifTagIcon = view.findViewById(R.id.iv_tag_gif);
            imageView = view.findViewById(R.id.iv_image_message);
            textMessage = view.findViewById(R.id.tv_text_message);

            otherMessageLayout = view.findViewById(R.id.rl_other_message);
            fileIcon = view.findViewById(R.id.tv_icon_flag);
            mTvTitle = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);
            fileProgressLayout = view.findViewById(R.id.rl_file_progress);
            progressBar = view.findViewById(R.id.pb_progress);
            progressText = view.findViewById(R.id.tv_progress);
            infoText = view.findViewById(R.id.tv_info);


            sendStatusView = view.findViewById(R.id.chat_send_status);

            bottomLine = view.findViewById(R.id.v_bottom_line);


        }

        public void setReSendListener(ChatPostMessageListener reSendListener) {
            this.reSendListener = reSendListener;
        }

        /**
         * Must be called on every bind, because it resets visibility for all content views and the
         * send status from this message alone.
         */
        public void bindContentType(ReplyContentType type, ChatPostMessage message) {
            // Only messages sent by the logged-in user show the send status view, wired with this
            // holder's resend listener; for other senders the status view is hidden.
            if (User.isLoginUser(AtworkApplication.baseContext, message.from)) {

                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setChatPostMessage(message);
                sendStatusView.setReSendListener(reSendListener);

            } else {
                sendStatusView.hideStatus();
            }

            // The IMAGE and GIF branches leave the progress layout to showImageProgress. TEXT,
            // VOICE and BING_CONFIRM hide it directly.
            if (ReplyContentType.IMAGE == type) {
                imageView.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifFrame.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                showImageProgress((ImageChatMessage) message);


            } else if (ReplyContentType.TEXT == type) {
                textMessage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifFrame.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);

                fileProgressLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);


            } else if (ReplyContentType.GIF == type) {
                gifFrame.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                showImageProgress((ImageChatMessage) message);


            } else if (ReplyContentType.VOICE == type) {
                voiceText.setVisibility(View.VISIBLE);
                gifFrame.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);

                fileProgressLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

            } else if (ReplyContentType.BING_CONFIRM == type) {
                confirmText.setVisibility(View.VISIBLE);
                voiceText.setVisibility(View.GONE);
                gifFrame.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);

                fileProgressLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

            } else if (ReplyContentType.MEDIA == type) {
                otherMessageLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                gifFrame.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);

                // Only file transfers show progress on the MEDIA card; link shares hide the
                // progress layout and info text.
                if (message instanceof FileTransferChatMessage) {
                    showFileProgress((FileTransferChatMessage) message);
                } else {
                    fileProgressLayout.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Always shows the progress layout and info text. The bar and percentage appear only while
         * the file is being sent with chat status Sending, or while it downloads. For example,
         * progress 42 sets the bar to 42 and the text to 42%.
         */
        public void showImageProgress(ImageChatMessage fileMessage) {
            this.fileProgressLayout.setVisibility(View.VISIBLE);
            this.infoText.setVisibility(View.VISIBLE);
            if ((fileMessage.fileStatus.equals(FileStatus.SENDING) &&
                    fileMessage.chatStatus.equals(ChatStatus.Sending)) ||
                    fileMessage.fileStatus.equals(FileStatus.DOWNLOADING)) {

                this.progressBar.setVisibility(View.VISIBLE);
                this.progressText.setVisibility(View.VISIBLE);
                this.progressBar.setProgress(fileMessage.progress);
                this.progressText.setText(fileMessage.progress + "%");
            } else {

                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);

            }


        }


        /**
         * Applies the same visibility rule and percentage text as showImageProgress, but for
         * file-transfer messages on the MEDIA card.
         */
        public void showFileProgress(FileTransferChatMessage fileMessage) {

            this.fileProgressLayout.setVisibility(View.VISIBLE);
            this.infoText.setVisibility(View.VISIBLE);
            if ((fileMessage.fileStatus.equals(FileStatus.SENDING) &&
                    fileMessage.chatStatus.equals(ChatStatus.Sending)) ||
                    fileMessage.fileStatus.equals(FileStatus.DOWNLOADING)) {
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressText.setVisibility(View.VISIBLE);
                this.progressBar.setProgress(fileMessage.progress);
                this.progressText.setText(fileMessage.progress + "%");
            } else {
                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Names which content view a row shows; bindContentType maps each value to one visible view.
     */
    private enum ReplyContentType {
        IMAGE, GIF, TEXT, MEDIA, VOICE, BING_CONFIRM
    }


    /**
     * Receives the adapter data position, layout position minus header count, of a long-pressed
     * row from any of its four listened views.
     */
    public interface ItemLongClickListener {

        void onItemLongClick(int position);
    }
}
