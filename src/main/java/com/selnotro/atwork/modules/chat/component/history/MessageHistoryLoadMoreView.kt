package com.selnotro.atwork.modules.chat.component.history

import com.selnotro.atwork.R
import com.selnotro.atwork.component.recyclerview.loadmore.LoadMoreView

/**
 * The footer of the message history list: loading, failed (tap to retry) and no more messages.
 */
class MessageHistoryLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_message_history_load_more

    override fun getLoadingViewId(): Int = R.id.message_history_loading

    override fun getLoadFailViewId(): Int = R.id.message_history_load_fail

    override fun getLoadEndViewId(): Int = R.id.message_history_load_end
}
