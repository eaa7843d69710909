package com.evlania.slide.model

import androidx.annotation.Keep
import java.util.Objects

/**
 * 类描述：自定义入口
 */
@Keep
class CustomInfo {
    var name: String = ""//应用名
    var packageName: String = "" //包名
    var uri: String? = null//跳转路径
    var action: String? = null//动作
    var activityName: String? = null//activity名
    var selected = false//是否选中
    var extras: Map<String, Any>? =
        null//附加参数

    override fun equals(other: Any?): Boolean {
        // Null or any other type is never equal.
        if (other == null || other !is CustomInfo) return false
        // Identity is name, uri and packageName; action, activityName, selected and extras are
        // ignored.
        return name == other.name && uri == other.uri && packageName == other.packageName
    }

    // The same fields as equals, so equal entries also hash alike.
    override fun hashCode(): Int {
        return Objects.hash(name, uri, packageName)
    }

    override fun toString(): String {
        // Prints only the identity fields.
        return "name='$name', uri='$uri', packageName='$packageName')"
    }
}
