/*
 * Describes one launchable entry, either a normal app or a custom one as set by type. Its identity
 * is its package, name, activity and uri.
 */
package com.evlania.slide.model

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.Keep

/**
 * 类描述：应用信息
 */
@Keep
class AppInfo {
    var type = TYPE_NORMAL//类型 1普通应用 2自定义
    var appDrawable: Drawable? = null//图标icon
    var name = ""//应用名
    var packageName = "" //包名
    var activityName = ""//activity名
    var selected = false//是否选中
    var isBlack = false//是否已加入黑名单
    var isBlock = false//是否应屏蔽
    var uri: String? = null//打开的uri
    var view: View? = null
    var action: String? = null//动作
    var extras: Map<String, Any>? =
        null//附加参数

    override fun equals(other: Any?): Boolean {
        if (other != null && packageName == ((other as AppInfo).packageName) && name == (other.name) && activityName == (other.activityName) && uri == (other.uri)) return true
        return false
    }

    /**
     * Joins the same four fields as equals with no separator, then turns their string hash into
     * text.
     */
    val sign get() = "$name$packageName$activityName$uri".hashCode().toString()

    /**
     * Hashes only the package and name, a subset of the equals fields, so equal entries always
     * hash alike.
     */
    override fun hashCode(): Int {
        return "$packageName$name".hashCode()
    }

    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_CUSTOM = 2
    }
}
