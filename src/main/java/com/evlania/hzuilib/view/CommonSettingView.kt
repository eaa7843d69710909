/*
 * A settings row that inflates its layout into itself and shows a title, optional tips text, and
 * either a switch or an arrow. XML attributes supply the title and tips and choose between the
 * switch and the arrow. They also wire the row click and user-driven switch toggles to callbacks
 * that callers set later through the setters. The wired listeners read those callbacks only when
 * an event fires, so the setters can be called at any time after construction.
 */
package com.evlania.hzuilib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.evlania.hzuilib.R

class CommonSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The lazy lookups run on first use, which happens after init has inflated the layout, so the
     * child views exist by then.
     */
    private val arrowView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_setting_arrow) }

    private val switchView: Switch? by lazy { findViewById<Switch>(R.id.sw_setting) }

    private val titleView: TextView? by lazy { findViewById<TextView>(R.id.tv_setting_title) }

    private val tipsView: TextView? by lazy { findViewById<TextView>(R.id.tv_setting_tips) }

    // region Click Listener
    /**
     * item点击事件
     */
    private var onItemClickListener: (() -> Unit)? = null

    fun setOnItemClickListener(listener: () -> Unit) {
        onItemClickListener = listener
    }

    private fun onRootClick(view: View){
        onItemClickListener?.invoke()
    }

    // endregion

    // region Checked Listener
    /**
     * 选择框变化事件
     */
    private var onItemCheckedListener: ((Boolean) -> Unit)? = null

    fun setOnItemCheckedListener(listener: (Boolean) -> Unit) {
        onItemCheckedListener = listener
    }

    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // take switch changed event only if switch is pressed by user
        if (buttonView.isPressed) {
            onItemCheckedListener?.invoke(isChecked)
        }
    }
    // endregion

    // region View Parameter
    val mContext: Context = context

    /**
     * 选中状态
     */
    var isChecked: Boolean
        set(value) {
            switchView?.isChecked = value
        }
        get() = switchView?.isChecked ?: false

    /**
     * The JVM name differs from the isChecked property's generated setter, which would otherwise
     * clash with this method's signature.
     */
    @JvmName("setCheckedState")
    fun setChecked(value: Boolean) {
        isChecked = value
    }

    /**
     * 标题
     */
    var title: String
        set(value) {
            titleView?.text = value
        }
        get() = titleView?.text.toString()


    fun setTips(text: String){
        tipsView?.text = text
    }

    fun setTextColor(color: Int){
        titleView?.setTextColor(color)
        tipsView?.setTextColor(color)
    }



    // endregion

    init {
        LayoutInflater.from(context).inflate(R.layout.view_slide_setting,this)
        // get attri array
        if (attrs != null) {
            val ta = getContext().obtainStyledAttributes(attrs, R.styleable.CommonSettingView)
            val title = ta.getString(R.styleable.CommonSettingView_title)
            val tips = ta.getString(R.styleable.CommonSettingView_tips)
            val isShowSwitch = ta.getBoolean(R.styleable.CommonSettingView_showSwitch, false)
            // With showSwitch true the arrow is hidden and toggles are listened to; with false or
            // missing, the switch is hidden instead.
            if (isShowSwitch) {
                arrowView?.visibility = GONE

                // init switch checked listener
                switchView?.setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }
            } else {
                switchView?.visibility = GONE
            }

            // init root view's click listener
            setOnClickListener { onRootClick(it) }

            // A missing attribute gives an empty text rather than null.
            titleView?.text = title ?: ""
            tipsView?.text = tips ?: ""
            // Recycled only after every attribute has been read, since the TypedArray must not be
            // used afterwards.
            ta.recycle()
        }
    }
}
