/*
 * Holds edge-gesture settings as singleton fields with defaults until initConfig copies in
 * EdgeConfig values.
 */
package com.evlania.slide.util

import androidx.annotation.Keep
import com.evlania.slide.app.EdgeConfig

@Keep
object EdgeSpec {
    /**
     * True once initConfig has run; while false, the fields have not been loaded from EdgeConfig.
     */
    var haveInit = false
    var edgeTouchWidth = 80
    var longClickTime = 190
    var littleWindow = false
    var floatPause = false
    var touchRadius = 520
    var showAppName = true

    /**
     * Takes a snapshot, so later EdgeConfig changes need another call.
     */
    fun initConfig() {
        haveInit = true
        edgeTouchWidth = EdgeConfig.edgeTouchWidth
        longClickTime = EdgeConfig.longClickTime
        littleWindow = EdgeConfig.littleWindow
        floatPause = EdgeConfig.floatPause
        touchRadius = EdgeConfig.touchRadius
        showAppName = EdgeConfig.showAppName
    }
}
