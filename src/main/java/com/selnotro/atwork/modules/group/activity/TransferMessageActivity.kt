/*
 * Shows the user's local sessions in a list. When one is tapped, it forwards the messages carried
 * by the TransferMessageControlAction to that session and then closes. In the ordinary mode each
 * message is cloned through a Gson round trip, readdressed by address, marked as sent by the user
 * and in Sending state, and passed to BurnMessageHelper.sendMessage one at a time. In MULTIPART
 * mode sendMultipart instead builds a single MultipartChatMessage that carries the whole list.
 * Both paths use address, so both give the forward a fresh delivery id and time and set the login
 * user as sender.
 */
package com.selnotro.atwork.modules.group.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager
import com.selnotro.atwork.infrastructure.model.Session
import com.selnotro.atwork.infrastructure.model.SessionType
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.modules.chat.cache.SessionManager
import com.selnotro.atwork.modules.chat.helper.MultipartChatHelper
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper
import com.selnotro.atwork.modules.chat.send.upload.MultipartUploadCallback
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction
import com.selnotro.atwork.modules.group.module.TransferMessageMode
import com.selnotro.atwork.support.AtworkBaseActivity
import java.util.UUID

/**
 * Picks one of the user's chats and passes the action's messages on to it: each message goes as
 * a new message from the user (new delivery id and time) to that chat, or, in the MULTIPART mode,
 * all of them as one merged forward.
 */
class TransferMessageActivity : AtworkBaseActivity() {

    companion object {
        const val DATA_TRANSFER_MESSAGE_CONTROL_ACTION = "DATA_TRANSFER_MESSAGE_CONTROL_ACTION"

        /**
         * The action goes in under the same key onCreate reads it back from.
         * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an
         * Activity.
         */
        fun getIntent(context: Context, action: TransferMessageControlAction): Intent {
            val intent = Intent(context, TransferMessageActivity::class.java)
            intent.putExtra(DATA_TRANSFER_MESSAGE_CONTROL_ACTION, action)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_message)
        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.forwarding_item)
        findViewById<android.view.View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        // A missing extra, or one of another type, makes this cast throw, so callers must start
        // the screen through getIntent.
        val action = intent.getSerializableExtra(DATA_TRANSFER_MESSAGE_CONTROL_ACTION) as TransferMessageControlAction
        val sessions = BurnMessageHelper.loadLocalSessions()
        val list = findViewById<ListView>(R.id.lv_transfer_sessions)!!
        // Rows show the session name, or its identifier when the name is null. Row positions equal
        // indices in sessions, and the click handler relies on that.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, sessions.map { it.name ?: it.identifier })
        list.setOnItemClickListener { _, _, position, _ ->
            val session = sessions[position]
            // The merged forward replaces the per-message loop, and the early return keeps the
            // messages from also going out one by one.
            if (TransferMessageMode.MULTIPART == action.transferMessageMode) {
                sendMultipart(session, action.chatPostMessages)
                finish()
                return@setOnItemClickListener
            }
            for (message in action.chatPostMessages) {
                // Serializing and parsing back with the runtime class gives a separate object of
                // the same subclass. Readdressing the copy therefore leaves the message held by
                // the action untouched.
                val copy = Gson().fromJson(Gson().toJson(message), message.javaClass) as ChatPostMessage
                address(copy, session)
                copy.chatSendType = ChatSendType.SENDER
                copy.chatStatus = ChatStatus.Sending
                BurnMessageHelper.sendMessage(session, copy)
            }
            finish()
        }
    }

    /** The message as a new one from the user (new delivery id and time) to the session. */
    private fun address(copy: ChatPostMessage, session: Session) {
        // A new random id keeps the forward from sharing the source message's delivery id. The
        // time is the moment of forwarding.
        copy.deliveryId = UUID.randomUUID().toString()
        copy.deliveryTime = System.currentTimeMillis()
        copy.from = LoginUserInfo.getInstance().getLoginUserId(this)
        copy.mFromDomain = LoginUserInfo.getInstance().getLoginUserDomainId(this)
        copy.to = session.identifier
        copy.mToDomain = session.mDomainId
        // Only a Discussion session is addressed as a discussion; every other session type is
        // addressed as a user.
        copy.mToType = if (SessionType.Discussion == session.type) ParticipantType.Discussion else ParticipantType.User
    }

    /**
     * The messages merged into one merged forward: MultipartChatHelper writes their list to a file
     * (title, participants and preview on the message), the file is uploaded, and its upload
     * callback sends the message to the session.
     */
    private fun sendMultipart(session: Session, messages: List<ChatPostMessage>) {
        val multipart = MultipartChatMessage()
        address(multipart, session)
        multipart.mBodyType = "MULTIPART"
        multipart.chatSendType = ChatSendType.SENDER
        multipart.chatStatus = ChatStatus.Sending
        // Copying the list means later changes to the caller's list do not alter the merged
        // message.
        multipart.mMsgList = ArrayList(messages)
        MultipartChatHelper.saveMultipartMessage(AtworkApplication.baseContext, multipart) { saved ->
            saved.fileStatus = FileStatus.SENDING
            SessionManager.getInstance().addMessageOnce(saved, true)
            // The listener is registered before uploadFile is called, so it is in place for any
            // report the upload makes. The upload carries the message's deliveryId and the saved
            // file's path.
            MediaCenterNetManager.addUploadListener(MultipartUploadCallback(session, saved))
            MediaCenterNetManager.uploadFile(AtworkApplication.baseContext, MediaRequestBuilder.create().setType(MediaCenterNetManager.FILE_UPLOAD_TYPE)
                    .setMsgId(saved.deliveryId).setFilePath(MultipartChatHelper.getFilePath(saved)))
        }
    }
}
