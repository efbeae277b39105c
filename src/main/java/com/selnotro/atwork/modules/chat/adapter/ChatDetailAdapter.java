/*
 * Renders a list of chat messages as rows of one detail list, each with sender name, delivery
 * time, avatar, divider and one content area chosen by message subtype. onCreateViewHolder
 * inflates the same layout for every row and routes clicks on the content frame to the listener.
 * onBindViewHolder fills the shared fields and then hands the row to a bind method for the
 * message's class. Each bind method first calls showContentType, which leaves one content view
 * visible and hides the rest, so a recycled row never keeps the previous message's content
 * showing. Avatar and divider state depend on neighbouring positions in the shared messages list.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ChatImageHelper;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.DateFormatter;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatDetailAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener2 {
        void onItemClick(int position, ChatDetailViewHolder chatDetailViewHolder);
    }

    private final LayoutInflater mInflater;
    /**
     * The list is kept by reference. getItemCount, onBindViewHolder and bindAvatar all read it
     * directly, so whoever changes it must notify the adapter.
     */
    private List<ChatPostMessage> messages;
    private Context mContext;

    private ChatDetailAdapter.OnItemClickListener2 listener;

    /**
     * The listener is called in the click lambda without a null check, so it is expected to be
     * non-null.
     */
    public ChatDetailAdapter(Context context, List<ChatPostMessage> messages, ChatDetailAdapter.OnItemClickListener2 listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.messages = messages;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because one layout holds every content view; the type is chosen by
        // visibility at bind time.
        View inflated = mInflater.inflate(R.layout.item_msg_detail_list, parent, false);

        final ChatDetailViewHolder chatDetailViewHolder = new ChatDetailViewHolder(inflated);

        // The position is read when the click happens rather than captured here, so it stays
        // correct after items move. It can be RecyclerView.NO_POSITION (-1) while the holder is
        // being removed.
        chatDetailViewHolder.contentLayout.setOnClickListener(v -> listener.onItemClick(chatDetailViewHolder.getAdapterPosition(), chatDetailViewHolder));

        return chatDetailViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // A null entry skips all binding, so a recycled row keeps whatever it showed before.
        final ChatPostMessage message = messages.get(position);

        if (null != message) {
            final ChatDetailViewHolder holder = (ChatDetailViewHolder) holder1;

            // A non-empty discussion-specific name wins; otherwise mMyName is shown.
            if (!StringUtils.isEmpty(message.mMyNameInDiscussion)) {
                holder.nameView.setText(message.mMyNameInDiscussion);
            } else {
                holder.nameView.setText(message.mMyName);
            }
            holder.timeView.setText(DateFormatter.formatTime(BaseApplication.baseContext, message.deliveryTime));

            // bind头像
            bindAvatar(holder, message, position);

            //处理分割线（最后一条 不显示）
            if (position == getItemCount() - 1) {
                // With 3 messages, position 2 gets bottomLine GONE and endLine INVISIBLE.
                // Positions 0 and 1 show bottomLine and remove endLine.
                holder.bottomLine.setVisibility(View.GONE);
                holder.endLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.endLine.setVisibility(View.GONE);
            }


            // Images, text and voice each get a dedicated view. Every other class falls through to
            // the shared media layout of icon, title and subtitle.
            if (message instanceof ImageChatMessage) {
                bindImageMessage((ImageChatMessage) message, holder);
            } else if (message instanceof TextChatMessage) {
                bindTextMessage((TextChatMessage) message, holder);
            } else if (message instanceof VoiceChatMessage) {
                bindVoiceMessage((VoiceChatMessage) message, holder);
            } else {
                // The media layout is shown and cleared before the subtype checks. Only the
                // branches below fill iconView, mTvTitle and contentView.
                holder.showContentType(ContentType.MEDIA);
                holder.iconView.setImageDrawable(null);
                holder.mTvTitle.setText("");
                holder.contentView.setText("");

                // A class not matched below keeps the blank media layout cleared just above.
                if (message instanceof FileTransferChatMessage) {
                    bindFileMessage((FileTransferChatMessage) message, holder);
                } else if (message instanceof ShareChatMessage) {
                    ShareChatMessage shareMessage = (ShareChatMessage) message;
                    String shareType = shareMessage.getShareType();
                    // Share types are compared case-insensitively with the enum names. A null
                    // share type matches neither branch because equalsIgnoreCase(null) returns
                    // false. Any other share type leaves the row blank.
                    if (ShareChatMessage.ShareType.Link.toString().equalsIgnoreCase(shareType)) {
                        bindLinkMessage(holder, shareMessage);
                    } else if (ShareChatMessage.ShareType.OrgInviteBody.toString().equalsIgnoreCase(shareType)) {
                        //组织邀请
                        bindOrgInviteMessage(holder, shareMessage);
                    }
                } else if (message instanceof MicroVideoChatMessage) {
                    bindMicroVideoMessage((MicroVideoChatMessage) message, holder);
                }
            }
        }
    }


    /**
     * Uses INVISIBLE rather than GONE, so the avatar keeps its space and consecutive rows stay
     * aligned. For senders A, A, B the avatar shows at 0, is hidden at 1 and shows again at 2.
     * equals is called on the previous message's from, so that field is expected to be non-null.
     */
    private void bindAvatar(ChatDetailViewHolder holder, ChatPostMessage message, int position) {
        // 与上一条消息发送者相同时隐藏头像
        boolean replaceAvatar = false;
        // Position 0 has no predecessor, so its avatar is always loaded.
        if (position > 0) {
            ChatPostMessage preMessage = messages.get(position - 1);
            if (null != preMessage && preMessage.from.equals(message.from)) {
                replaceAvatar = true;
            }
        }

        if (replaceAvatar) {
            holder.avatarView.setVisibility(View.INVISIBLE);
        } else {
            // The avatar is reloaded on every visible bind because a recycled holder may still
            // hold another sender's image.
            AvatarUtil.loadAvatarUrl(message.mMyAvatar, holder.avatarView, true, true);
            holder.avatarView.setVisibility(View.VISIBLE);
        }
    }


    private void bindFileMessage(FileTransferChatMessage message, ChatDetailViewHolder holder) {
        // The icon comes from fileType, the title is the file name and the subtitle is the
        // formatted size.
        holder.iconView.setImageResource(FileIconResolver.getFileIcon(message.fileType));

        holder.mTvTitle.setText(message.name);
        holder.contentView.setText(FileSizeFormatter.formatSize(message.size));
    }


    private void bindMicroVideoMessage(MicroVideoChatMessage message, ChatDetailViewHolder holder) {
        // Every micro video shows the same label and icon, with no subtitle.
        holder.mTvTitle.setText(R.string.video2);

        holder.iconView.setImageResource(R.mipmap.icon_b_video);

        holder.contentView.setText("");
    }


    private void bindOrgInviteMessage(ChatDetailViewHolder holder, ShareChatMessage shareMessage) {
        // The organisation avatar goes into the shared iconView, without the flags passed for
        // sender avatars.
        AvatarUtil.loadAvatarUrl(shareMessage.getContent().mOrgAvatar, holder.iconView, false, false);

        // When mOrgName is empty, contentView is cleared.
        if (!TextUtils.isEmpty(shareMessage.getContent().mOrgName)) {
            holder.contentView.setText(shareMessage.getContent().mOrgName);
        } else {
            holder.contentView.setText("");
        }

        // The title is written straight into mTvTitle by OrganizationManager.
        OrganizationManager.getInstance().showInviteTitle(shareMessage, holder.mTvTitle);

        // This overwrites the plain name set above. The final subtitle is therefore the invite_you
        // string formatted with the organisation name, or empty when there is no name.
        if (!TextUtils.isEmpty(shareMessage.getContent().mOrgName)) {
            holder.contentView.setText(mContext.getString(R.string.invite_you, shareMessage.getContent().mOrgName));
        }
    }

    private void bindLinkMessage(ChatDetailViewHolder holder, ShareChatMessage shareMessage) {
        // The cover URL comes from ArticleHelper, and default_link serves as the placeholder in
        // square options.
        ImageLoaderHelper.displayImage(ArticleHelper.getCoverUrl(shareMessage.getContent()), holder.iconView, ImageLoaderHelper.createSquareOptions(R.mipmap.default_link));

        // With a title, the rows read title then URL. Without one, the URL moves up to the title
        // line and the subtitle stays empty.
        if (!TextUtils.isEmpty(shareMessage.getContent().title)) {
            holder.mTvTitle.setText(shareMessage.getContent().title);

            holder.contentView.setText(shareMessage.getContent().url);
        } else {
            holder.mTvTitle.setText(shareMessage.getContent().url);

            holder.contentView.setText("");
        }
    }


    private void bindTextMessage(TextChatMessage message, ChatDetailViewHolder holder) {
        holder.showContentType(ContentType.TEXT);
        // linkify is given the target TextView as well as the raw content and returns the styled
        // text to display.
        SpannableString spannable = ChatTextManager.getDefaultInstance().linkify(mContext, holder.textView, message.mContent);

        holder.textView.setText(spannable);
    }

    private void bindImageMessage(ImageChatMessage message, ChatDetailViewHolder holder) {
        // GIFs and still images use separate views, so isGif decides which one showContentType
        // reveals.
        if (message.isGif) {
            holder.showContentType(ContentType.GIF);

            // Tagging gifView with deliveryId before the load starts records which message the
            // recycled view now belongs to.
            holder.gifView.setTag(message.deliveryId);
            ChatImageHelper.loadGifIntoView(mContext, holder.gifView, holder.gifTagView, message);

        } else {
            holder.showContentType(ContentType.IMAGE);

            ChatImageHelper.displayChatImage(message, holder.imageView);
        }
    }

    private void bindVoiceMessage(VoiceChatMessage message, ChatDetailViewHolder holder) {
        holder.showContentType(ContentType.VOICE);
        // Shows the duration followed by a double-quote mark; a duration of 12 displays as 12".
        holder.voiceView.setText(message.duration + "\"");
        // The icon shows the playing flag as it is at bind time and changes only when the row is
        // rebound.
        if (message.playing) {
            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null);
        } else {
            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * Each value selects the view that showContentType leaves visible. MEDIA has no branch of its
     * own and reaches otherMessageLayout through the final else.
     */
    private enum ContentType {
        IMAGE, GIF, TEXT, MEDIA, VOICE, STICKER
    }


    /**
     * Looks up every view by id once per inflated row so binding does no searches.
     */
    public static class ChatDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView timeView;

        private FrameLayout contentLayout;

        private FrameLayout gifLayout;
        private GifImageView gifView;
        private ImageView gifTagView;

        private ImageView imageView;

        private ImageView stickerView;

        private TextView textView;

        private TextView voiceView;


        private RelativeLayout otherMessageLayout;

        private ImageView iconView;
        private TextView mTvTitle;

        private TextView contentView;

        private ImageView avatarView;

        private View bottomLine;


        private View endLine;

        public ChatDetailViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.chat_left_multipart_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentLayout = itemView.findViewById(R.id.fl_content);

            gifLayout = itemView.findViewById(R.id.fl_gif_message);
            gifView = itemView.findViewById(R.id.iv_gif);
            gifTagView = itemView.findViewById(R.id.iv_tag_gif);

            imageView = itemView.findViewById(R.id.iv_image_message);

            stickerView = itemView.findViewById(R.id.iv_sticker_message);

            textView = itemView.findViewById(R.id.tv_text_message);

            voiceView = itemView.findViewById(R.id.tv_message_voice);

            otherMessageLayout = itemView.findViewById(R.id.rl_other_message);
            iconView = itemView.findViewById(R.id.tv_icon_flag);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);

            bottomLine = itemView.findViewById(R.id.v_bottom_line);

            endLine = itemView.findViewById(R.id.rl_end);

        }


        /**
         * voiceView is the only content view the holder exposes to outside code.
         */
        public TextView getVoiceView() {
            return voiceView;
        }

        /**
         * Every branch sets all six content views: imageView, textView, otherMessageLayout,
         * gifLayout, stickerView and voiceView. One becomes VISIBLE and the other five GONE. Any
         * type without its own branch, such as MEDIA, shows otherMessageLayout.
         */
        public void showContentType(ContentType type) {
            if (ContentType.IMAGE == type) {

                imageView.setVisibility(View.VISIBLE);

                textView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
            } else if (ContentType.TEXT == type) {

                textView.setVisibility(View.VISIBLE);

                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
            } else if (ContentType.GIF == type) {

                gifLayout.setVisibility(View.VISIBLE);

                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
            } else if (ContentType.STICKER == type) {

                stickerView.setVisibility(View.VISIBLE);

                otherMessageLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
            } else if (ContentType.VOICE == type) {

                voiceView.setVisibility(View.VISIBLE);

                stickerView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
            } else {

                otherMessageLayout.setVisibility(View.VISIBLE);

                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
            }
        }
    }

}
