/*
 * A row view for a pop-up selection list. It inflates item_common_pop_select into itself, then
 * keeps the text and tick views for setContent, select and deselect to restyle.
 */
package com.selnotro.atwork.component

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selnotro.atwork.R

class CommonPopSelectItemView: LinearLayout {

    lateinit var tvItemContent: TextView
    lateinit var ivTick: ImageView

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        // Inflating with this as root attaches the layout and returns this, so the lookups below
        // search the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_common_pop_select, this)
        // The !! makes building the view fail at once if the layout lacks either id.
        tvItemContent = view.findViewById<TextView>(R.id.tv_item_content)!!
        ivTick = view.findViewById<ImageView>(R.id.iv_tick)!!
    }

    fun setContent(content: String) {
        tvItemContent.text = content
    }

    fun select() {
        tvItemContent.setTextColor(ContextCompat.getColor(context, R.color.common_blue_bg))
        // The image is set again on each select, so the tick shows even if another image was put
        // there.
        ivTick.setImageResource(R.mipmap.icon_common_tick)
        ivTick.visibility = View.VISIBLE
    }

    fun deselect() {
        tvItemContent.setTextColor(ContextCompat.getColor(context, R.color.common_text_color))
        // INVISIBLE, not GONE, keeps the tick's space, so the text does not shift when a row is
        // selected or deselected.
        ivTick.visibility = View.INVISIBLE
    }
}
