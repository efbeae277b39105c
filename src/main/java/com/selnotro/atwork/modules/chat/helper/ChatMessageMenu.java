/*
 * Builds the long-press menu labels for a chat message as a String array, in three forms: for
 * one-to-one chats, for discussions, and a bare default of delete and more. The label texts are
 * loaded once into public static fields by the static initializer. Each builder appends those
 * labels in a fixed order, running a chain of private predicates over the message's runtime type,
 * send direction, chat status, domain settings and speaker mode. The same predicates are shared by
 * both builders, so a change to one predicate affects both menus.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.shared.SharedSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DebugUtils;
import com.selnotro.atwork.modules.file.service.FileManager;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageMenu {
    static {
        // The fields below have no initializers, so running this block before their declarations
        // does not get them reset to null; every title is filled before any builder can run.
        loadStrings();
    }

    /**
     * Public so it can be called again to refresh the titles from the current resources; builders
     * read the fields at call time.
     */
    public static void loadStrings() {
        copyItemTitle = AtworkApplication.getResourceString(R.string.copy_item);
        voicePhoneTitle = AtworkApplication.getResourceString(R.string.voice_phone);
        voiceSpeakTitle = AtworkApplication.getResourceString(R.string.voice_speak);
        voiceTranslateTitle = AtworkApplication.getResourceString(R.string.voice_translate);
        forwardingTitle = AtworkApplication.getResourceString(R.string.forwarding_item);
        textTranslateTitle = AtworkApplication.getResourceString(R.string.text_translate);
        textShowOriginalTitle = AtworkApplication.getResourceString(R.string.text_show_original);
        checkUnreadReadTitle = AtworkApplication.getResourceString(R.string.check_unread_read);
        userUnreadTitle = AtworkApplication.getResourceString(R.string.user_un_read);
        userReadTitle = AtworkApplication.getResourceString(R.string.user_read);
        undoTitle = AtworkApplication.getResourceString(R.string.undo);
        deleteTitle = AtworkApplication.getResourceString(R.string.delete_item);
        moreTitle = AtworkApplication.getResourceString(R.string.more_item);
        saveToDropboxTitle = AtworkApplication.getResourceString(R.string.save_to_dropbox);
        // The two debug labels are fixed literals rather than resources, so they do not change
        // with the locale.
        debugOptionOne = "克隆10000条消息";
        debugOptionTwo = "查询当前会话消息总数";
    }

    public static String copyItemTitle;
    public static String voicePhoneTitle;
    public static String voiceSpeakTitle;
    public static String voiceTranslateTitle;
    public static String forwardingTitle;
    public static String textTranslateTitle;
    public static String textShowOriginalTitle;
    public static String checkUnreadReadTitle;
    public static String userUnreadTitle;
    public static String userReadTitle;
    public static String undoTitle;
    public static String deleteTitle;
    public static String moreTitle;
    public static String debugOptionOne;
    public static String debugOptionTwo;
    public static String saveToDropboxTitle;

    /**
     * Item order is fixed: speaker or phone, copy, forward, save, read or unread, translate, undo,
     * delete, more, then debug items. A burn message skips the whole first group. For example, a
     * burn text message this user sent with status Sended, outside file transfer, yields undo,
     * delete and more, plus the two debug items when debugging is on.
     */
    public static String[] getMessageMenuItems(Context context, ChatPostMessage chatMessage, ReceiptMessage receiptMessage) {
        List<String> msgMenu = new ArrayList<>();
        if(!chatMessage.isBurn()) {
            if(shouldShowVoiceSpeak(context, chatMessage)) {
                msgMenu.add(voiceSpeakTitle);
            }

            if(shouldShowVoicePhone(context, chatMessage)) {
                msgMenu.add(voicePhoneTitle);
            }

            if(isTextMessage(chatMessage)) {
                msgMenu.add(copyItemTitle);
            }

            if(isForwardable(chatMessage, true)) {
                msgMenu.add(forwardingTitle);
            }

            if(AtworkConfig.DROPBOX_ENABLED && isSaveToDropboxAllowed(chatMessage)) {
                msgMenu.add(saveToDropboxTitle);
            }

            // isReceiptRead and isReceiptUnread share the sender and Sended conditions and differ
            // only on whether receiptMessage is null, so at most one of the two items is added.
            if(isReceiptRead(chatMessage, receiptMessage)) {
                msgMenu.add(userReadTitle);
            }

            if(isReceiptUnread(chatMessage, receiptMessage)) {
                msgMenu.add(userUnreadTitle);
            }

            addVoiceTranslateOption(chatMessage, msgMenu);
            addTextTranslateOption(chatMessage, msgMenu);

        }


        if(isUndoable(chatMessage)) {
            msgMenu.add(undoTitle);
        }

        // Delete and more are added unconditionally, so the array is never empty.
        msgMenu.add(deleteTitle);
        msgMenu.add(moreTitle);

        if(AtworkApplication.sIsDebug || DebugUtils.isDebugEnabled(AtworkApplication.baseContext)) {
            msgMenu.add(debugOptionOne);
            msgMenu.add(debugOptionTwo);
        }

        // Passing a presized array lets toArray fill it directly instead of allocating a second
        // one.
        return msgMenu.toArray(new String[msgMenu.size()]);
    }

    /**
     * Returns false when FileManager reports the message's target user as a file transfer.
     * Otherwise it is true only for messages this user sent that reached the Sended status, so
     * messages that are still sending, have failed, or were received cannot be undone.
     */
    private static boolean isUndoable(ChatPostMessage chatMessage) {
        if(FileManager.INSTANCE.isFileTransfer(FileSizeFormatter.getTargetUser(chatMessage).mUserId)) {
            return false;
        }

        return ChatSendType.SENDER.equals(chatMessage.chatSendType) && ChatStatus.Sended.equals(chatMessage.chatStatus);
    }

    /**
     * Adds nothing unless voice translation is enabled in config and the message is a voice
     * message.
     */
    private static void addVoiceTranslateOption(ChatPostMessage chatMessage, List<String> msgMenu) {
        if(AtworkConfig.isVoiceTranslateEnabled()) {
            if(chatMessage instanceof VoiceChatMessage) {
                msgMenu.add(voiceTranslateTitle);
            }
        }
    }

    /**
     * Acts as a toggle. It offers translate while there is no translated result, or while the
     * translation is hidden. Once a result exists and is visible, it offers show-original instead.
     */
    private static void addTextTranslateOption(ChatPostMessage chatMessage, List<String> msgMenu) {
        if(AtworkConfig.isTextTranslateEnabled()) {
            if(chatMessage instanceof TextChatMessage) {
                TextChatMessage textChatMessage = (TextChatMessage) chatMessage;

                if(StringUtils.isEmpty(textChatMessage.getTranslatedResult()) || !textChatMessage.isTranslateStatusVisible()) {
                    msgMenu.add(textTranslateTitle);
                } else {
                    msgMenu.add(textShowOriginalTitle);
                }
            }
        }
    }

    /**
     * Rejects, in order: burn, Bing, voice, business-card share, VoIP, and image, micro-video or
     * file messages when media forwarding is off in domain settings. File messages are also
     * rejected once the current time passes their expiredTime. Multipart messages are rejected
     * only when forForwarding is false, and red-envelope messages always. Both builders here pass
     * true, so multipart messages stay forwardable in these menus.
     */
    public static boolean isForwardable(ChatPostMessage chatMessage, boolean forForwarding) {
        if(chatMessage.isBurn()) {
            return false;
        }

        if(chatMessage instanceof BingPostMessage) {
            return false;
        }

        if (chatMessage instanceof VoiceChatMessage) {
            return false;
        }

        if (chatMessage instanceof ShareChatMessage && ShareChatMessage.ShareType.BusinessCard.toString().equalsIgnoreCase(((ShareChatMessage) chatMessage).getShareType())) {
            return false;
        }

        if (chatMessage instanceof VoipChatMessage) {
            return false;
        }

        if (chatMessage instanceof ImageChatMessage) {
            if (!DomainSettingsManager.getInstance().isMediaForwardEnabled()) {
                return false;
            }
        }

        if (chatMessage instanceof MicroVideoChatMessage) {
            if (!DomainSettingsManager.getInstance().isMediaForwardEnabled()) {
                return false;
            }
        }

        if (chatMessage instanceof FileTransferChatMessage) {
            if (!DomainSettingsManager.getInstance().isMediaForwardEnabled()) {
                return false;
            }
            FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) chatMessage;
            if (DateUtils.isExpired(DateUtils.getCurrentTime(), fileTransferChatMessage.expiredTime)) return false;
        }

        if(!forForwarding) {
            if(chatMessage instanceof MultipartChatMessage) {
                return false;
            }
        }

        if(chatMessage instanceof RedEnvelopeChatMessage) {
            return false;
        }
        return true;
    }

    /**
     * Differs from the chat menu in four ways. It has no burn check. It shows a single
     * check-unread-read item instead of the read or unread pair. Save needs either an internal
     * discussion or the discussion save flag from domain settings. The translate items come before
     * undo. The discussion argument must be non-null, because it is dereferenced when the save
     * conditions are checked.
     */
    public static String[] getDiscussionMenuItems(Context context, Discussion discussion, ChatPostMessage msg) {
        List<String> msgMenu = new ArrayList<>();
        if(shouldShowVoiceSpeak(context, msg)) {
            msgMenu.add(voiceSpeakTitle);
        }

        if(shouldShowVoicePhone(context, msg)) {
            msgMenu.add(voicePhoneTitle);
        }

        if(isTextMessage(msg)) {
            msgMenu.add(copyItemTitle);
        }

        if(isForwardable(msg, true)) {
            msgMenu.add(forwardingTitle);
        }

        boolean showDropBox = AtworkConfig.DROPBOX_ENABLED;
        // The discussion check runs only after the config flag and the message-level checks pass,
        // so it short-circuits for most message types.
        if(showDropBox && isSaveToDropboxAllowed(msg) && (discussion.isInternalDiscussion() || DomainSettingsManager.getInstance().isDiscussionDropboxEnabled())) {
            msgMenu.add(saveToDropboxTitle);
        }

        if(isCheckReadable(msg)) {
            msgMenu.add(checkUnreadReadTitle);
        }

        addVoiceTranslateOption(msg, msgMenu);
        addTextTranslateOption(msg, msgMenu);

        if(isUndoable(msg)) {
            msgMenu.add(undoTitle);
        }

        msgMenu.add(deleteTitle);
        msgMenu.add(moreTitle);

        if(AtworkApplication.sIsDebug || DebugUtils.isDebugEnabled(AtworkApplication.baseContext)) {
            msgMenu.add(debugOptionOne);
            msgMenu.add(debugOptionTwo);
        }

        return msgMenu.toArray(new String[msgMenu.size()]);
    }

    /**
     * Same condition as isUndoable: only sent messages with status Sended, outside file transfer,
     * can have their read state checked.
     */
    private static boolean isCheckReadable(ChatPostMessage chatMessage) {
        if(FileManager.INSTANCE.isFileTransfer(FileSizeFormatter.getTargetUser(chatMessage).mUserId)) {
            return false;
        }

        return ChatSendType.SENDER.equals(chatMessage.chatSendType) && ChatStatus.Sended.equals(chatMessage.chatStatus);
    }

    /**
     * Used where no message-specific checks apply; it holds only delete and more.
     */
    public static String[] getDefaultMenuItems() {
        List<String> msgMenu = new ArrayList<>();

        msgMenu.add(deleteTitle);
        msgMenu.add(moreTitle);

        return msgMenu.toArray(new String[msgMenu.size()]);
    }

    private static boolean isReceiptRead(ChatPostMessage chatMessage, ReceiptMessage receiptMessage) {
        if(FileManager.INSTANCE.isFileTransfer(FileSizeFormatter.getTargetUser(chatMessage).mUserId)) {
            return false;
        }

        // Unlike isReceiptUnread's null check, this calls equals on chatSendType itself, so a null
        // chatSendType throws here, whereas isUndoable's reversed equals would just return false.
        return receiptMessage != null && chatMessage.chatSendType.equals(ChatSendType.SENDER) && ChatStatus.Sended.equals(chatMessage.chatStatus);
    }

    private static boolean isReceiptUnread(ChatPostMessage chatMessage, ReceiptMessage receiptMessage) {
        if(FileManager.INSTANCE.isFileTransfer(FileSizeFormatter.getTargetUser(chatMessage).mUserId)) {
            return false;
        }

        return  receiptMessage == null && chatMessage.chatSendType.equals(ChatSendType.SENDER) && ChatStatus.Sended.equals(chatMessage.chatStatus);
    }

    private static boolean isTextMessage(ChatPostMessage chatMessage) {
        return chatMessage instanceof TextChatMessage;
    }


    /**
     * Only file-transfer messages can qualify. They must not be cancelled, failed or still
     * sending, and must not be expired, and the domain save setting must be on. Every other
     * message type returns false.
     */
    private static boolean isSaveToDropboxAllowed(ChatPostMessage chatMessage) {
        if(!DomainSettingsManager.getInstance().isDropboxEnabled()) {
            return false;
        }

        if(chatMessage instanceof FileTransferChatMessage) {
            FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) chatMessage;
            if (!FileStatus.SEND_CANCEL.equals(fileTransferChatMessage.fileStatus) && !FileStatus.SEND_FAIL.equals(fileTransferChatMessage.fileStatus) && !FileStatus.SENDING.equals(fileTransferChatMessage.fileStatus)) {
                if (!DateUtils.isExpired(DateUtils.getCurrentTime(), fileTransferChatMessage.expiredTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * shouldShowVoiceSpeak and shouldShowVoicePhone split voice messages on isSpeakerMode. When it
     * is false the speak item appears, and when it is true the phone item appears, so exactly one
     * of them shows for a voice message outside file transfer.
     */
    private static boolean shouldShowVoiceSpeak(Context ctx, ChatPostMessage chatMessage) {
        if(FileManager.INSTANCE.isFileTransfer(FileSizeFormatter.getTargetUser(chatMessage).mUserId)) {
            return false;
        }

        if(chatMessage instanceof VoiceChatMessage && !SharedSettings.getInstance().isSpeakerMode(ctx)) {
            return true;
        }

        return false;
    }

    private static boolean shouldShowVoicePhone(Context ctx, ChatPostMessage chatMessage) {
        if(FileManager.INSTANCE.isFileTransfer(FileSizeFormatter.getTargetUser(chatMessage).mUserId)) {
            return false;
        }

        if(chatMessage instanceof VoiceChatMessage && SharedSettings.getInstance().isSpeakerMode(ctx)) {
            return true;
        }

        return false;
    }

}
