/*
 * Holds screen-gesture settings as singleton fields with defaults until initConfig copies in
 * ScreenConfig values.
 */
package com.evlania.slide.util

import androidx.annotation.Keep
import com.evlania.slide.app.ScreenConfig

@Keep
object ScreenSpec {
    var haveInit = false
    var screenLockBottomMargin = 200;
    var longClickTime = 200
    var hideTime = 200
    var touchRadius = 400
    var touchWidth = 170

    /**
     * Takes a snapshot and sets haveInit; screenLockBottomMargin is read from
     * ScreenConfig.screenBottomMargin.
     */
    fun initConfig() {
        haveInit = true
        screenLockBottomMargin = ScreenConfig.screenBottomMargin
        longClickTime = ScreenConfig.longClickTime
        hideTime = ScreenConfig.hideTime
        touchRadius = ScreenConfig.touchRadius
        touchWidth = ScreenConfig.touchWidth
    }
}
