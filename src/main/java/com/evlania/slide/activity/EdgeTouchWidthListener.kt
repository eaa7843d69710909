/*
 * Stores a new edge touch width in EdgeConfig and dispatches ACTION_UPDATE_TOUCH_WIDTH with that
 * width under the key "width".
 */
package com.evlania.slide.activity

import com.evlania.slide.app.EdgeConfig

import unnamed.ActionDispatcher

internal object EdgeTouchWidthListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        setEdgeTouchWidth(value)
    }

    private fun setEdgeTouchWidth(width: Int) {
        EdgeConfig.edgeTouchWidth = width
        ActionDispatcher.dispatch("ACTION_UPDATE_TOUCH_WIDTH", mapOf("width" to width))
    }
}
