/*
 * Toggle callback that stores the horizontal switch flag in AppConfig.horizontalSwitch and
 * dispatches nothing.
 */
package com.evlania.slide.activity

import com.evlania.slide.app.AppConfig

internal object HorizontalSwitchListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setHorizontalSwitchEnabled(value)
    }

    private fun setHorizontalSwitchEnabled(enable: Boolean) {
        AppConfig.horizontalSwitch = enable
    }

}
