/*
 * Inflates its layout into itself, reads the title and subtitle from the view's XML attributes and
 * starts closed. setOpenedState is the only place the state changes. It updates the flag, the
 * state text and the container colour together, so isOpened matches what is shown. Clicks are set
 * on the inner container, not on this view.
 */
package com.evlania.slide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.evlania.scale_module.CommonScaleContainer
import com.evlania.slide.R
import unnamed.setOnViewClick

/**
 * A card for one step (a service or a permission): title, subtitle and an on/off state shown in
 * words and in the card's colour. A tap on the card runs the process click.
 */
class SlideProcessView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val container: CommonScaleContainer
    private val titleView: TextView
    private val subTitleView: TextView
    private val stateView: TextView
    private var opened = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_slide_process, this)
        container = findViewById(R.id.csc_process_container)
        titleView = findViewById(R.id.tv_process_title)
        subTitleView = findViewById(R.id.tv_process_sub_title)
        stateView = findViewById(R.id.tv_process_state)
        // Missing attributes give empty text, and the typed array is recycled once it has been
        // read.
        context.obtainStyledAttributes(attrs, R.styleable.SlideProcessView).apply {
            titleView.text = getString(R.styleable.SlideProcessView_process_title).orEmpty()
            subTitleView.text = getString(R.styleable.SlideProcessView_process_sub_title).orEmpty()
            recycle()
        }
        // Sets the closed text and the gray colour up front, so a card that is never opened still
        // shows a state text and a colour.
        setOpenedState(false)
    }

    fun setOnProcessClick(listener: () -> Unit) {
        container.setOnViewClick { listener() }
    }

    fun setOpenedState(opened: Boolean) {
        this.opened = opened
        stateView.setText(if (opened) R.string.process_opened else R.string.process_closed)
        container.setContainerColor(context.getColor(if (opened) R.color.color_slide else R.color.gray))
    }

    fun isOpened(): Boolean = opened

    fun setSubTitle(subTitle: String) {
        subTitleView.text = subTitle
    }
}
