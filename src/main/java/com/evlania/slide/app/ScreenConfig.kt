/*
 * Persists screen-gesture settings through SpUtils, and each getter returns a fixed default until
 * a value has been stored. Setters copy the value into ScreenSpec before saving it, so live
 * readers of ScreenSpec see the change, while getters only read storage.
 */
package com.evlania.slide.app

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.util.ScreenSpec

import unnamed.SpUtils

@SuppressLint("StaticFieldLeak")
@Keep
object ScreenConfig {
    /**
     * The prefix keeps these keys apart from EdgeConfig's TOUCH_RADIUS and LONG_CLICK_TIME keys of
     * the same names.
     */
    private const val HEADER = "ScreenConfig_"
    private const val TOUCH_WIDTH = HEADER + "TOUCH_WIDTH"
    private const val TOUCH_RADIUS = HEADER + "TOUCH_RADIUS"
    private const val LONG_CLICK_TIME = HEADER + "LONG_CLICK_TIME"
    private const val HIDE_TIME = HEADER + "HIDE_TIME"
    private const val SCREEN_FAST_LIST = HEADER + "SCREEN_FAST_LIST"
    private const val SCREEN_BOTTOM_MARGIN = HEADER + "SCREEN_BOTTOM_MARGIN"
    /**
     * Captured the first time the object is accessed, which is why StaticFieldLeak is suppressed
     * above.
     */
    private val mContext: Context = BaseApplication.context

    // Setters update the in-memory spec first, then persist the value
    var touchWidth: Int
        get() = SpUtils.getInt(mContext, TOUCH_WIDTH, 170)
        set(value) {
            ScreenSpec.touchWidth = value
            SpUtils.putInt(mContext, TOUCH_WIDTH, value)
        }
    var touchRadius: Int
        get() = SpUtils.getInt(mContext, TOUCH_RADIUS, 400)
        set(value) {
            ScreenSpec.touchRadius = value
            SpUtils.putInt(mContext, TOUCH_RADIUS, value)
        }
    var longClickTime: Int
        get() = SpUtils.getInt(mContext, LONG_CLICK_TIME, 200)
        set(value) {
            ScreenSpec.longClickTime = value
            SpUtils.putInt(mContext, LONG_CLICK_TIME, value)
        }
    var screenBottomMargin: Int
        get() = SpUtils.getInt(mContext, SCREEN_BOTTOM_MARGIN, 200)
        set(value) {
            // The property and its key say screen bottom margin, but the spec field written here
            // is screenLockBottomMargin.
            ScreenSpec.screenLockBottomMargin = value
            SpUtils.putInt(mContext, SCREEN_BOTTOM_MARGIN, value)
        }
    var screenFastList: String
        get() = SpUtils.getString(mContext, SCREEN_FAST_LIST, "")
        set(value) {
            // Like EdgeConfig.edgeSlideList, this list only goes to storage and is not mirrored
            // into ScreenSpec.
            SpUtils.putString(mContext, SCREEN_FAST_LIST, value)
        }
    var hideTime: Int
        get() = SpUtils.getInt(mContext, HIDE_TIME, 1800)
        set(value) {
            ScreenSpec.hideTime = value
            SpUtils.putInt(mContext, HIDE_TIME, value)
        }
}
