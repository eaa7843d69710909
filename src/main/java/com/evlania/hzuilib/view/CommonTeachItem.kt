/*
 * A static instruction card that inflates its layout and fills a title and a content text from the
 * CommonTeachItem XML attributes; with no attrs both keep their layout text.
 */
package com.evlania.hzuilib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.evlania.hzuilib.R

class CommonTeachItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val mContext: Context = context
    private val tvTeachTitle by lazy { findViewById<TextView>(R.id.tv_teach_title)!! }
    private val tvTeachContent by lazy { findViewById<TextView>(R.id.tv_teach_content)!!}

    /**
     * Nothing in this class reads or invokes this callback.
     */
    var onProgressChanged: ((Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_teach_item, this)
        attrs?.let {
            getContext().obtainStyledAttributes(it, R.styleable.CommonTeachItem).apply {
                val title = getString(R.styleable.CommonTeachItem_teach_title)
                val des = getString(R.styleable.CommonTeachItem_teach_content)
                tvTeachTitle.text = title
                tvTeachContent.text = des
                // Each obtained TypedArray is recycled once both strings have been read.
                recycle()
            }
        }
    }
}
