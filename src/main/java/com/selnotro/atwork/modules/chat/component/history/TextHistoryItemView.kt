/*
 * Shows a text chat message as a history row. It inflates its own layout, writes the message
 * content on bind, and looks child views up through a cache filled on first use.
 */
package com.selnotro.atwork.modules.chat.component.history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage

import java.util.HashMap

class TextHistoryItemView : BasicHistoryItemView{

    companion object {

    }

    private var viewCache: HashMap<Int, View?>? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun inflateLayout(context: Context) {
        // Passing this view as the root attaches the layout as its children, so findViewById here
        // finds tvTime and tvContent.
        LayoutInflater.from(context).inflate(R.layout.item_message_hsitory_text_view, this)
    }

    override fun getTimeView(): TextView {
        return findViewCached(R.id.tvTime) as TextView
    }

    override fun bindMessage(message: ChatPostMessage) {
        // Base binding runs first; the content is set only for text messages, and other types
        // leave it unchanged.
        super.bindMessage(message)
        if(message is TextChatMessage){
            (findViewCached(R.id.tvContent) as TextView).text = message.mContent
        }

    }

    override fun findViewCached(resId: Int): View? {
        if(viewCache == null){
            viewCache = HashMap()
        }

        var view = viewCache?.get(resId)

        // A stored null reads back like an absent key, so ids not found are searched again on
        // every call.
        if(view == null){
            view = findViewById(resId)
            viewCache!![resId] = view
        }

        return view
    }


}
