/*
 * Holds an update's version code, version name, message and URL, each null until set.
 */
package com.evlania.slide.model

/**
 * 类描述：应用更新信息
 */
class AppUpdateInfo {
    var versionCode: Int? = null
    var versionName: String? = null
    var msg: String? = null
    var url: String? = null
}
