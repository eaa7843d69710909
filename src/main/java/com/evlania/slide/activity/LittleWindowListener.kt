/*
 * Toggle callback that stores the edge little-window flag in EdgeConfig.littleWindow and
 * dispatches nothing.
 */
package com.evlania.slide.activity

import com.evlania.slide.app.EdgeConfig

internal object LittleWindowListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setLittleWindow(value)
    }

    private fun setLittleWindow(enable: Boolean) {
        EdgeConfig.littleWindow = enable
    }
}
