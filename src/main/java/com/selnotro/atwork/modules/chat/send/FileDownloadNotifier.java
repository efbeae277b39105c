/*
 * Handles file-download receipts in both directions. handleDownloadSuccess turns an incoming
 * success notice into a system chat message that is added once to its session and then dispatched.
 * notifyFileDownload builds a success receipt for a downloaded file and sends it to whoever sent
 * that file. Both bail out when the other party is the login user, so no receipt is shown or sent
 * for one's own file.
 */
package com.selnotro.atwork.modules.chat.send;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatEnvironment;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UserFileDownloadNotifyMessage;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.SystemMessageFactory;
import com.selnotro.atwork.utils.SystemMessageDispatcher;

public class FileDownloadNotifier {

    /**
     * 回调通知
     *
     * @param message
     */
    public static void handleDownloadSuccess(UserFileDownloadNotifyMessage message, boolean saveToDb) {
        // Operations other than FILE_DOWNLOAD_SUCCESS fall through and do nothing. saveToDb is
        // passed unchanged to SessionManager.addMessageOnce.
        if (UserFileDownloadNotifyMessage.Operation.FILE_DOWNLOAD_SUCCESS == message.mOperation) {
            // Notices addressed to a discussion produce no tip, and neither do notices sent by the
            // login user.
            if (ParticipantType.Discussion == message.mToType || User.isLoginUser(AtworkApplication.baseContext, message.from)) {
                return;
            }

            // The system message is added to its session before it is dispatched, so listeners
            // receive a message already held by SessionManager.
            SystemChatMessage systemMessage = SystemMessageFactory.createDownloadSuccessMessage(message);
            SessionManager.getInstance().addMessageOnce(systemMessage, saveToDb);
            SystemMessageDispatcher.dispatch(AtworkApplication.baseContext, systemMessage);
        }

    }

    /**
     * 发送通知出去
     * @param message
     */
    public static void notifyFileDownload(FileTransferChatMessage message) {
        //收藏的消息, 就别去回执了
        if (ChatEnvironment.FAVORITE == message.chatEnvironment) {
            return;
        }

        //已经不是当前的聊天环境了
        if (ChatEnvironment.CHAT == message.chatEnvironment) {
            // For a plain chat file, the receipt is sent only while isLegalP2pUserChat holds. For
            // a file inside a multipart message, the parent's check decides instead.
            if (!message.isLegalP2pUserChat(AtworkApplication.baseContext)) {
                return;
            }
        }

        //已经不是当前多人聊天环境了
        if (ChatEnvironment.MULTIPART == message.chatEnvironment) {
            if (!message.isParentLegalP2pUserChat(AtworkApplication.baseContext)) {
                return;
            }
        }

        String from = message.from;
        // A file nested in a multipart message replies to the sender of the parent message, not to
        // the inner message's from.
        if (ChatEnvironment.MULTIPART == message.chatEnvironment) {
            from = message.parentMultipartChatMessage.from;
        }

        // If the resolved sender is the login user, nothing is sent, since downloading your own
        // file needs no receipt.
        if (User.isLoginUser(AtworkApplication.baseContext, from)) {
            return;
        }


        BasicUserInfo me = LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext);
        // The receipt always targets a user participant and carries the file's name, size, domain
        // and org id, and the downloading login user's name and avatar for the sender's tip.
        UserFileDownloadNotifyMessage msg = UserFileDownloadNotifyMessage.newBuilder()
                .setOperation(UserFileDownloadNotifyMessage.Operation.FILE_DOWNLOAD_SUCCESS)
                .setName(message.name)
                .setSize(message.size)
                .setFromDomain(message.mFromDomain)
                .setMyName(me.mName)
                .setMyAvatar(me.mAvatar)
                .setOrgId(message.mOrgId)
                .setTo(from)
                .setParticipantType(ParticipantType.User).build();


        // The built receipt leaves through BurnMessageHelper.send.
        BurnMessageHelper.send(msg);
    }
}
