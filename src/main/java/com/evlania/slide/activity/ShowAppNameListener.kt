/*
 * Toggle callback that stores whether app names are shown in EdgeConfig.showAppName and dispatches
 * nothing.
 */
package com.evlania.slide.activity

import com.evlania.slide.app.EdgeConfig

internal object ShowAppNameListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setShowAppName(value)
    }

    private fun setShowAppName(showName: Boolean) {
        EdgeConfig.showAppName = showName
    }
}
