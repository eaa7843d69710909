/*
 * Shows one app row with icon, name and checkbox, and passes each check change to
 * onCheckedListener with the bound AppInfo and block flag; bind must run first, since the change
 * handler reads info.
 */
package com.evlania.slide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evlania.slide.R
import com.evlania.slide.model.AppInfo
import unnamed.AppSettings

class BlackAppView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {


    private val cbCheck by lazy {
        findViewById<CheckBox>(R.id.cb_black_check)
    }
    private val ivIcon by lazy {
        findViewById<ImageView>(R.id.iv_black_icon)
    }
    private val tvName by lazy {
        findViewById<TextView>(R.id.tv_black_name)
    }

    lateinit var info: AppInfo
    var mBlock: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.item_black_app, this)
        cbCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(buttonView, isChecked)
        }
    }

    /**
     * Arguments, in order: new checked state, the bound AppInfo, mBlock.
     */
    var onCheckedListener: ((Boolean, AppInfo, Boolean) -> Unit)? = null

    private fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        onCheckedListener?.invoke(isChecked, info, mBlock)
    }

    fun bind(info: AppInfo, block: Boolean) {
        this.info = info
        mBlock = block
        ivIcon.setImageDrawable(info.appDrawable)
        tvName.text = info.name
        // Without block the state reflects whether the package is in the saved black list, with
        // block it is info.isBlock; setting isChecked fires the listener when the state changes,
        // which is why info and mBlock are assigned before this.
        if (block.not()) {
            cbCheck.isChecked = AppSettings.getBlackList().contains(info.packageName)
        } else {
            cbCheck.isChecked = info.isBlock
        }
    }
}
