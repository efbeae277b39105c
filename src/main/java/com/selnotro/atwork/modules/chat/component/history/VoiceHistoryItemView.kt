/*
 * Shows a voice chat message as a history row. On bind it writes the duration and picks a play or
 * stop icon from the message's playing flag, finding child views through a per-instance cache
 * filled on first lookup.
 */
package com.selnotro.atwork.modules.chat.component.history

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage

import java.util.HashMap

class VoiceHistoryItemView : BasicHistoryItemView{

    companion object {

    }

    /**
     * Created on the first lookup, not in the constructors; it maps view ids to the views found
     * for them.
     */
    private var viewCache: HashMap<Int, View?>? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_message_hsitory_voice_view, this)
    }

    override fun getTimeView(): TextView {
        // The layout must contain a TextView with id tvTime, because casting a null lookup result
        // to TextView throws.
        return findViewCached(R.id.tvTime) as TextView
    }

    override fun bindMessage(message: ChatPostMessage) {
        super.bindMessage(message)
        if(message is VoiceChatMessage) {
            (findViewCached(R.id.tvVoice) as TextView).text = "${message.duration}\""

            // While the message is playing, the stop icon is drawn on the left of the text;
            // otherwise the play icon is.
            if(message.playing){
                (findViewCached(R.id.tvVoice) as TextView).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.icon_history_item_voice_stop), null, null, null)

            }else {
                (findViewCached(R.id.tvVoice) as TextView).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.icon_history_item_voice_play), null, null, null)

            }
        }

    }

    override fun findViewCached(resId: Int): View? {
        if(viewCache == null){
            viewCache = HashMap()
        }

        var view = viewCache?.get(resId)

        // A cached null counts as a miss, so an id with no matching view is searched for again on
        // each call.
        if(view == null){
            view = findViewById(resId)
            viewCache!![resId] = view
        }

        return view
    }


}
