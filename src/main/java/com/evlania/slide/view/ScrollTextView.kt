/*
 * Shows one entry of charList in the middle text view, with the previous and next entries above
 * and below it. The three text views are inflated from view_scroll_text at construction.
 * setCurrentText fills the three rows and records the entry's position, and setTextColor colors
 * the middle row and fades the other two.
 */
package com.evlania.slide.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evlania.slide.R
import com.evlania.slide.util.SlideSpec

/***
 * 支持上下滚动的TextView
 */
class ScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tv_scroll_top by lazy {
        findViewById<TextView>(R.id.tv_scroll_top)
    }

    private val tv_scroll_bottom by lazy {
        findViewById<TextView>(R.id.tv_scroll_bottom)
    }

    private val tv_scroll_middle by lazy {
        findViewById<TextView>(R.id.tv_scroll_middle)
    }

    /**
     * The ordered entries; setCurrentText changes no text while this is null.
     */
    var charList: List<String>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_scroll_text, this)
    }

    var currentIndex = 0


    fun setCurrentText(msg: String) {
        // An empty message leaves every row as it was.
        if (msg.isEmpty()) {
            return
        }
        if (SlideSpec.wordMuti) {
            tv_scroll_top.visibility = View.VISIBLE
            tv_scroll_bottom.visibility = View.VISIBLE
        } else {
            tv_scroll_top.visibility = View.GONE
            tv_scroll_bottom.visibility = View.GONE
        }
        charList?.let {
            tv_scroll_middle.text = msg
            // indexOf gives -1 for an entry not in the list; for a non-empty list that blanks the
            // top row and puts the first entry in the bottom row. With list a, b, c and msg b, a
            // shows above and c below.
            currentIndex = it.indexOf(msg)
            if (currentIndex > 0) {
                tv_scroll_top.text = it[currentIndex - 1]
            } else {
                tv_scroll_top.text = ""
            }
            if (currentIndex < it.size - 1) {
                tv_scroll_bottom.text = it[currentIndex + 1]
            } else {
                tv_scroll_bottom.text = ""
            }
        }
    }

    fun setTextColor(color: Int) {
        tv_scroll_middle.setTextColor(color);
        // Neighbour rows keep the color with a third of its alpha, so 255 becomes 85.
        val colorSub = Color.argb(
            Color.alpha(color) / 3,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
        tv_scroll_top.setTextColor(colorSub)
        tv_scroll_bottom.setTextColor(colorSub)
    }
}
