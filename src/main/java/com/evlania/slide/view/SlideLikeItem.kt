/*
 * Inflates item_slide_like into this frame and marks its tv_like_btn text view as selected at
 * construction. The child views are looked up by id lazily, on first use.
 */
package com.evlania.slide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evlania.scale_module.CommonScaleContainer
import com.evlania.slide.R
import com.evlania.slide.model.AppInfo

class SlideLikeItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tv_like_btn: TextView by lazy {
        findViewById(R.id.tv_like_btn)
    }

    private val iv_like_icon by lazy {
        findViewById<ImageView>(R.id.iv_like_icon)
    }
    private val tv_like_name by lazy {
        findViewById<TextView>(R.id.tv_like_name)
    }
    private val container_short_cut_tip by lazy {
        findViewById<CommonScaleContainer>(R.id.container_short_cut_tip)
    }
    var mLike = false

    var onClick: ((Boolean, AppInfo?) -> Unit)? = null

    init {
        // Inflation must come before the lazy lookup on the next line, or findViewById would find
        // nothing.
        LayoutInflater.from(context).inflate(R.layout.item_slide_like, this)
        tv_like_btn.setSelected(true)
    }

}
