package com.selnotro.atwork.modules.chat.component.history

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row of the message history list. A subclass inflates its layout, and shows the message's
 * time in its time view and its content in the rest.
 */
abstract class BasicHistoryItemView : LinearLayout {

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    abstract fun inflateLayout(context: Context)

    abstract fun getTimeView(): TextView

    abstract fun findViewCached(resId: Int): View?

    /**
     * Shows the delivery time, as year-month-day hour:minute.
     */
    open fun bindMessage(message: ChatPostMessage) {
        getTimeView().text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(message.deliveryTime))
    }
}
