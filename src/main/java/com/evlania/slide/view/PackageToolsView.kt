/*
 * Shows a package name and an activity name, each with a copy button. setToolTexts writes the
 * names with a "package:" or "activity:" label. Each button copies its text to the clipboard with
 * that label removed, then shows a short toast.
 */
package com.evlania.slide.view

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evlania.slide.R
import unnamed.ClipboardHelper
import unnamed.setOnViewClick

class PackageToolsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Lazy lookups resolve only on first use, which init reaches after inflating the layout into
     * this view.
     */
    private val iv_pkg_copy: ImageView by lazy { findViewById(R.id.iv_pkg_copy) }
    private val iv_act_copy: ImageView by lazy { findViewById(R.id.iv_act_copy) }
    private val tv_tool_act: TextView by lazy { findViewById(R.id.tv_tool_act) }
    private val tv_tool_pkg: TextView by lazy { findViewById(R.id.tv_tool_pkg) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_package_tools, this)
        iv_pkg_copy.setOnViewClick {
            // Removes every "package:" in the text, so "package:com.a" is copied as "com.a".
            val clipData = ClipData.newPlainText("text", tv_tool_pkg.text.toString().replace("package:", ""))
            ClipboardHelper.clipboardManager().setPrimaryClip(clipData)
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
        }

        iv_act_copy.setOnViewClick {
            val clipData = ClipData.newPlainText("text", tv_tool_act.text.toString().replace("activity:", ""))
            ClipboardHelper.clipboardManager().setPrimaryClip(clipData)
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setToolTexts(packageName: String?, activityName: String?) {
        // A null name shows as the bare label and is copied as an empty string.
        tv_tool_pkg.text = "package:${packageName ?: ""}"
        tv_tool_act.text = "activity:${activityName ?: ""}"
    }
}
