/*
 * Shows a paged history of chat messages for one app, fetched ten at a time from MessageApi with
 * the org and app ids of the view action passed in the fragment arguments. onViewCreated reads the
 * arguments and builds the adapter, onActivityCreated then loads the first page, and the adapter's
 * load-more hook fetches each later page and appends it to historyMessageList. Tapping a row picks
 * a handler by message type: images, micro videos and image-like files open a shared gallery list,
 * other files open a dialog, articles open through ArticleHelper, and voice messages toggle
 * playback. The playing flag on each voice message drives how its row is drawn, and every flag is
 * cleared when the view is destroyed.
 */
package com.selnotro.atwork.modules.chat.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.message.MessageApi
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryParams
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager
import com.selnotro.atwork.component.LoadingDialog2
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage
import com.selnotro.atwork.infrastructure.utils.LogUtil
import com.selnotro.atwork.modules.bing.callback.SendTask
import com.selnotro.atwork.modules.chat.activity.MessageHistoryViewAction
import com.selnotro.atwork.modules.chat.adapter.MessageHistoryAdapter
import com.selnotro.atwork.modules.chat.component.history.MessageHistoryLoadMoreView
import com.selnotro.atwork.modules.chat.helper.ArticleHelper
import com.selnotro.atwork.modules.chat.helper.VoicePlayer
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter
import com.selnotro.atwork.support.BaseFragment
import com.selnotro.atwork.utils.ErrorHandleUtil
import com.selnotro.atwork.utils.FileSizeFormatter
import com.selnotro.atwork.utils.ToastUtil

class MessageHistoryFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {


    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var rvMessageList: RecyclerView
    private lateinit var messageHistoryAdapter: MessageHistoryAdapter
    /**
     * Created in initViews; every call goes through ?., so nothing is shown if it was never
     * created.
     */
    private var progressDialog: LoadingDialog2? = null

    /**
     * Stays null when the arguments lack the key, and then no page is fetched and articles do not
     * open.
     */
    private var viewAction: MessageHistoryViewAction? = null
    /**
     * Zero-based index of the last page loaded successfully; a page's offset is index times 10.
     */
    private var pageIndex = 0

    /**
     * Filled only by the two fetch callbacks, always by appending, and read by the click handler
     * with the adapter position, so rows and list indices are assumed to line up.
     */
    private val historyMessageList: ArrayList<ChatPostMessage> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run before registerListener, because registerListener attaches the click
        // listener to the adapter that initData creates.
        initData()
        initTitle()
        registerListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        progressDialog?.show()

        viewAction?.let {
            // First page: toOffset(0) is offset 0, with a page size of 10.
            MessageApi.fetchMessageHistory(AtworkApplication.baseContext, MessageHistoryParams(toOffset(pageIndex), 10, it.app.mOrgId, it.app.mAppId), object : MessageApi.MessageFetchCallback{
                override fun onError(errorCode: Int, errorMsg: String) {
                    progressDialog?.dismiss()
                    ErrorHandleUtil.handleError(errorCode, errorMsg)
                }

                override fun onMessagesFetched(historyMessages: MutableList<ChatPostMessage>, count: Int) {
                    progressDialog?.dismiss()

                    historyMessageList.addAll(historyMessages)
                    messageHistoryAdapter.notifyDataSetChanged()

                    // A page with fewer than 10 messages is treated as the last one. For example,
                    // a count of 7 ends load-more, while a count of 10 turns load-more on.
                    if (count < 10) {
                        messageHistoryAdapter.loadMoreEnd(false)
                    } else {
                        messageHistoryAdapter.setEnableLoadMore(true)
                    }
                }

            })
        }

    }

    override fun initViews(view: View) {
        ivBack = view.findViewById<ImageView>(R.id.title_bar_common_back)!!
        tvTitle = view.findViewById<TextView>(R.id.title_bar_common_title)!!
        rvMessageList = view.findViewById<RecyclerView>(R.id.rv_message_list)!!

        progressDialog = LoadingDialog2(activity)
    }

    private fun initData() {
        arguments?.let {
            // Null arguments leave viewAction null.
            viewAction = it.getParcelable("DATA_MESSAGE_HISTORY_VIEW_ACTION")
        }

        messageHistoryAdapter = MessageHistoryAdapter(historyMessageList)

        // Uses rvMessageList, so initViews must already have set it.
        messageHistoryAdapter.setOnLoadMoreListener(this, rvMessageList)
        messageHistoryAdapter.setLoadMoreView(MessageHistoryLoadMoreView())
        rvMessageList.adapter = messageHistoryAdapter
    }

    private fun initTitle() {
        tvTitle.setText(R.string.history_messages)
    }

    override fun onBackPressed(): Boolean {
        finish()
        return false
    }

    private fun registerListener(){
        ivBack.setOnClickListener{ onBackPressed() }

        // i indexes historyMessageList directly. Micro videos pass the VoIP check first, but plain
        // images open without it.
        messageHistoryAdapter.setOnItemClickListener { adapter, _, i ->
           val message: ChatPostMessage = historyMessageList.get(i)

            if (message is ImageChatMessage) {
                openImageSwitch(message)

            } else if (message is FileTransferChatMessage) {
                dispatchFileTransfer(message)

            } else if (message is ArticleChatMessage) {
                openArticle(message)

            } else if (message is MicroVideoChatMessage) {
                showImagePreviewWithVoipCheck(message)

            } else if (message is VoiceChatMessage) {
                this.toggleVoicePlayback(message, i)
            }
        }
    }

    private fun toggleVoicePlayback(message: VoiceChatMessage, i: Int) {
        // The message's own playing flag decides whether this tap stops or starts playback.
        if (message.playing) {
            stopVoicePlayback(message, i)
        } else {
            playVoice(message, i)
        }
    }

    private fun stopVoicePlayback(message: VoiceChatMessage, i: Int) {
        VoicePlayer.stopPlaying()
        message.playing = false
        // Redraws only this row so that it drops its playing state.
        messageHistoryAdapter.notifyItemChanged(i)
    }

    private fun playVoice(voiceMessage: VoiceChatMessage, position: Int) {
        // While a VoIP meeting is being handled, playback is refused and a toast is shown instead.
        if (DurationFormatter.isVoipMeetingHandling()) {
            ToastUtil.showFormattedToastById(R.string.alert_is_handling_voip_meeting_click_voip)
            return
        }

        // A tap on a voice message whose media is still downloading is ignored.
        if (MediaCenterNetManager.isDownloading(voiceMessage.mediaId)) {
            return
        }

        // The row is marked playing and redrawn before playback starts; the send callback below
        // clears the flag and redraws the same position.
        voiceMessage.playing = true
        messageHistoryAdapter.notifyItemChanged(position)
        VoicePlayer.playChatMessage(AtworkApplication.baseContext, voiceMessage, object : SendTask {
            override fun send(voiceMedia: ChatMessage) {
                voiceMessage.playing = false
                messageHistoryAdapter.notifyItemChanged(position)
            }

            override fun start() {}
        })
    }

    private fun showImagePreviewWithVoipCheck(message: ChatPostMessage) {
        if (DurationFormatter.isVoipMeetingHandling()) {
            ToastUtil.showFormattedToastById(R.string.alert_is_handling_voip_meeting_click_voip)
            return
        }
        openImageSwitch(message)
    }

    private fun openArticle(message: ArticleChatMessage) {
        viewAction?.let {
            // Opens only the first article in the message.
            ArticleHelper.openArticle(activity, it.app, message.articles[0])
        }
    }

    private fun dispatchFileTransfer(message: FileTransferChatMessage) {
        // GIF and static-image files are shown in the gallery like image messages.
        if (message.isGifType() || message.isStaticImgType()) {
            openImageSwitch(message)
        } else {
            showFileDialog(message)
        }
    }

    private fun showFileDialog(message: FileTransferChatMessage) {
        val fileDialog = FileTransferDialog()
        val senderId: String = FileSizeFormatter.getSenderInfo(message).mUserId
        fileDialog.setData(senderId, message, null)
        fileDialog.show(childFragmentManager, "FILE_DIALOG")
    }

    private fun openImageSwitch(message: ChatPostMessage) {
        // The shared list is rebuilt on every open, so the index looked up next reflects the
        // current history.
        collectImageMessages()

        // indexOf returns -1 when the tapped message was filtered out, for example a burned or
        // undone message, and that value is passed as "image_count".
        val position: Int = ImageSwitchInChatActivity.sImageChatMessageList.indexOf(message)
        val intent = Intent()
        intent.putExtra("image_count", position)
        intent.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity::class.java)
        startActivity(intent, false)
    }

    private fun collectImageMessages() {
        // The list is static and shared with ImageSwitchInChatActivity, so it is cleared before it
        // is refilled.
        ImageSwitchInChatActivity.sImageChatMessageList.clear()
        for (message: ChatPostMessage in historyMessageList) {
            // Burned and undone messages never appear in the gallery.
            if (message.isBurn() || message.isUndo) {
                continue
            }

            if (message is ImageChatMessage || message is MicroVideoChatMessage || message is FileTransferChatMessage) {
                if (message is FileTransferChatMessage) {
                    // File messages that are neither GIFs nor static images are skipped.
                    if (!message.isGifType() && !message.isStaticImgType()) {
                        continue
                    }
                    ImageSwitchInChatActivity.sImageChatMessageList.add(message)

                } else {
                    ImageSwitchInChatActivity.sImageChatMessageList.add(message)
                }
            }
        }

        // Sorts by ChatPostMessage's natural ordering, so the gallery order can differ from the
        // history order.
        ImageSwitchInChatActivity.sImageChatMessageList.sort()
    }

    override fun onLoadMoreRequested() {
        LogUtil.e("MessageHistoryFragment  onLoadMoreRequested~~")
        viewAction?.let {
            // Requests the page after the last one loaded. After the first page pageIndex is 0, so
            // this asks for offset 10.
            MessageApi.fetchMessageHistory(AtworkApplication.baseContext, MessageHistoryParams(toOffset(pageIndex + 1), 10, it.app.mOrgId, it.app.mAppId), object : MessageApi.MessageFetchCallback{
                override fun onError(errorCode: Int, errorMsg: String) {
                    // pageIndex is left unchanged, so a retry after loadMoreFail asks for the same
                    // offset again.
                    messageHistoryAdapter.loadMoreFail()
                    ErrorHandleUtil.handleError(errorCode, errorMsg)
                }

                override fun onMessagesFetched(historyMessages: MutableList<ChatPostMessage>, count: Int) {
                    // Advances only on success, which keeps the next offset in step with the pages
                    // actually appended.
                    pageIndex += 1

                    // Uses the same last-page rule as the first fetch: fewer than 10 ends
                    // load-more, otherwise the adapter is told this load finished.
                    if (count < 10) {
                        messageHistoryAdapter.loadMoreEnd(false)
                    } else {
                        messageHistoryAdapter.loadMoreComplete()
                    }

                    historyMessageList.addAll(historyMessages)
                    messageHistoryAdapter.notifyDataSetChanged()
                }

            })
        }

    }

    // Page index to message offset, 10 messages per page
    private fun toOffset(index: Int): Int = index * 10

    override fun onDestroyView() {
        // Stops the player only when one of these messages is marked as playing.
        if (historyMessageList.any { it is VoiceChatMessage && it.playing }) {
            VoicePlayer.stopPlaying()
        }
        // The messages outlive the view because the list is a fragment field, so every flag is
        // cleared to keep a recreated view from showing stale playing rows.
        historyMessageList.forEach { if (it is VoiceChatMessage) it.playing = false }
        super.onDestroyView()
    }


}
