/*
 * Toggle callback that stores the float-pause flag in EdgeConfig.floatPause and dispatches
 * nothing.
 */
package com.evlania.slide.activity

import com.evlania.slide.app.EdgeConfig

internal object FloatPauseListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setFloatPause(value)
    }

    private fun setFloatPause(enable: Boolean) {
        EdgeConfig.floatPause = enable
    }
}
