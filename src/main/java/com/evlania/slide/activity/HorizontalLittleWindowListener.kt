/*
 * Toggle callback that stores the horizontal little-window flag in
 * AppConfig.horizontalLittleWindow; unlike the notice toggle, it dispatches no action.
 */
package com.evlania.slide.activity

import com.evlania.slide.app.AppConfig

internal object HorizontalLittleWindowListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setHorizontalLittleWindowEnabled(value)
    }

    private fun setHorizontalLittleWindowEnabled(enable: Boolean) {
        AppConfig.horizontalLittleWindow = enable
    }

}
