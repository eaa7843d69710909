/*
 * Toggle callback that stores the horizontal notice flag in AppConfig.horizontalNotice, then
 * dispatches ACTION_HORIZONTAL_NOTICE with the new value under the key "switch".
 */
package com.evlania.slide.activity

import com.evlania.slide.app.AppConfig

import unnamed.ActionDispatcher

internal object HorizontalNoticeListener : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setHorizontalNoticeEnabled(value)
    }

    private fun setHorizontalNoticeEnabled(enable: Boolean) {
        AppConfig.horizontalNotice = enable
        ActionDispatcher.dispatch("ACTION_HORIZONTAL_NOTICE", mapOf("switch" to enable))
    }

}
