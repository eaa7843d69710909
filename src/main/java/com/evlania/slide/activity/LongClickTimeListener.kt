/*
 * Slider callback that stores the long-click time in EdgeConfig.longClickTime and dispatches
 * nothing.
 */
package com.evlania.slide.activity

import com.evlania.slide.app.EdgeConfig

internal object LongClickTimeListener : (Int) -> Unit {
    override fun invoke(value: Int) {
        setLongClickTime(value)
    }

    private fun setLongClickTime(time: Int) {
        EdgeConfig.longClickTime = time
    }
}
