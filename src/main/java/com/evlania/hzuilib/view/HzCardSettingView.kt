/*
 * A card-style settings entry whose title and icon come from the HzCardSettingView XML attributes.
 * Taps on the inner CommonScaleContainer are forwarded to this view's own performClick, so a click
 * listener set on HzCardSettingView receives them. The click forwarding is set up even when attrs
 * is null.
 */
package com.evlania.hzuilib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evlania.hzuilib.R
import com.evlania.scale_module.CommonScaleContainer
import unnamed.setOnViewClick

class HzCardSettingView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cardContainer by lazy { findViewById<CommonScaleContainer>(R.id.csc_card_container)!! }
    private val tvCardTitle by lazy { findViewById<TextView>(R.id.tv_card_title)!! }

    /**
     * Gives callers the title TextView so they can change its text or style after inflation.
     */
    val titleView: TextView
        get() = tvCardTitle

    init {
        LayoutInflater.from(context).inflate(R.layout.view_card_setting, this)
        val iconView = findViewById<ImageView>(R.id.iv_card_icon)
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.HzCardSettingView).apply {
                val title = getString(R.styleable.HzCardSettingView_card_title).orEmpty()
                // The icon defaults to R.drawable.icon_close when card_icon is absent.
                val rightIcon = getResourceId(R.styleable.HzCardSettingView_card_icon,R.drawable.icon_close)
                tvCardTitle.text = title
                iconView.setImageResource(rightIcon)
                recycle()
            }
        }
        cardContainer.setOnViewClick{
            performClick()
        }
    }

}
