package com.evlania.slide.app

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.util.ScreenSpec

import unnamed.rh1

@SuppressLint("StaticFieldLeak")
@Keep
object ScreenConfig {
    /**
     * The prefix keeps these keys apart from EdgeConfig's, which reuse the names TOUCH_RADIUS and
     * LONG_CLICK_TIME.
     */
    private const val HEADER = "ScreenConfig_"
    private const val TOUCH_WIDTH = HEADER + "TOUCH_WIDTH"
    private const val TOUCH_RADIUS = HEADER + "TOUCH_RADIUS"
    private const val LONG_CLICK_TIME = HEADER + "LONG_CLICK_TIME"
    private const val HIDE_TIME = HEADER + "HIDE_TIME"
    private const val SCREEN_FAST_LIST = HEADER + "SCREEN_FAST_LIST"
    private const val SCREEN_BOTTOM_MARGIN = HEADER + "SCREEN_BOTTOM_MARGIN"
    /**
     * Resolved once, on first access to the object; every getter and setter passes this same
     * Context.
     */
    private val mContext: Context = BaseApplication.l.a()

    // Setters update the in-memory spec first, then persist the value
    var touchWidth: Int
        get() = rh1.c(mContext, TOUCH_WIDTH, 170)
        set(value) {
            ScreenSpec.touchWidth = value
            rh1.g(mContext, TOUCH_WIDTH, value)
        }
    var touchRadius: Int
        get() = rh1.c(mContext, TOUCH_RADIUS, 400)
        set(value) {
            ScreenSpec.touchRadius = value
            rh1.g(mContext, TOUCH_RADIUS, value)
        }
    var longClickTime: Int
        get() = rh1.c(mContext, LONG_CLICK_TIME, 200)
        set(value) {
            ScreenSpec.longClickTime = value
            rh1.g(mContext, LONG_CLICK_TIME, value)
        }
    var screenBottomMargin: Int
        get() = rh1.c(mContext, SCREEN_BOTTOM_MARGIN, 200)
        set(value) {
            // The key is SCREEN_BOTTOM_MARGIN but the mirrored field is screenLockBottomMargin;
            // renaming one does not rename the other.
            ScreenSpec.screenLockBottomMargin = value
            rh1.g(mContext, SCREEN_BOTTOM_MARGIN, value)
        }
    var screenFastList: String
        get() = rh1.d(mContext, SCREEN_FAST_LIST, "")
        set(value) {
            // As with EdgeConfig.edgeSlideList, no ScreenSpec field is updated here.
            rh1.h(mContext, SCREEN_FAST_LIST, value)
        }
    var hideTime: Int
        get() = rh1.c(mContext, HIDE_TIME, 1800)
        set(value) {
            ScreenSpec.hideTime = value
            rh1.g(mContext, HIDE_TIME, value)
        }
}
