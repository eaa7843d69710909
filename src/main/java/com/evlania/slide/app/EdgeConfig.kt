/*
 * Keeps edge-gesture settings as app-wide properties backed by SpUtils. Each get reads storage
 * again and returns a fixed default until a value has been saved. Setters also push the value into
 * EdgeSpec so readers of that object see it at once. Getters never write EdgeSpec, so this object
 * does not load saved values into it.
 */
package com.evlania.slide.app

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.util.EdgeSpec

import unnamed.SpUtils

/**
 * StaticFieldLeak is suppressed because the object keeps a Context in a static field for the life
 * of the process.
 */
@SuppressLint("StaticFieldLeak")
@Keep
object EdgeConfig {
    /**
     * Every key carries this prefix so the TOUCH_RADIUS and LONG_CLICK_TIME keys here do not
     * collide in storage with ScreenConfig's keys of the same names.
     */
    private const val HEADER = "EdgeConfig_"
    private const val EDGE_TOUCH_WIDTH = HEADER + "EDGE_TOUCH_WIDTH"
    private const val TOUCH_RADIUS = HEADER + "TOUCH_RADIUS"
    private const val LONG_CLICK_TIME = HEADER + "LONG_CLICK_TIME"
    private const val EDGE_SLIDE_LIST = HEADER + "EDGE_SLIDE_LIST"
    private const val LITTLE_WINDOW = HEADER + "LITTLE_WINDOW"
    private const val SHOW_APP_NAME = HEADER + "SHOW_APP_NAME"
    private const val FLOAT_PAUSE = HEADER + "FLOAT_PAUSE"
    /**
     * Read once, when the object is first touched, so BaseApplication.context must already be set
     * by then.
     */
    private val mContext: Context = BaseApplication.context

    // Setters update the in-memory spec first, then persist the value
    var edgeTouchWidth: Int
        get() = SpUtils.getInt(mContext, EDGE_TOUCH_WIDTH, 140)
        set(value) {
            // For example, setting 200 makes EdgeSpec.edgeTouchWidth 200 at once, and later gets
            // return 200 instead of the default 140.
            EdgeSpec.edgeTouchWidth = value
            SpUtils.putInt(mContext, EDGE_TOUCH_WIDTH, value)
        }
    var touchRadius: Int
        get() = SpUtils.getInt(mContext, TOUCH_RADIUS, 520)
        set(value) {
            EdgeSpec.touchRadius = value
            SpUtils.putInt(mContext, TOUCH_RADIUS, value)
        }
    var longClickTime: Int
        get() = SpUtils.getInt(mContext, LONG_CLICK_TIME, 80)
        set(value) {
            EdgeSpec.longClickTime = value
            SpUtils.putInt(mContext, LONG_CLICK_TIME, value)
        }
    var edgeSlideList: String
        get() = SpUtils.getString(mContext, EDGE_SLIDE_LIST, "")
        set(value) {
            // Unlike the other setters, this one mirrors nothing into EdgeSpec; the value only
            // goes through SpUtils.putString.
            SpUtils.putString(mContext, EDGE_SLIDE_LIST, value)
        }
    var littleWindow: Boolean
        get() = SpUtils.getBoolean(mContext, LITTLE_WINDOW, false)
        set(value) {
            EdgeSpec.littleWindow = value
            SpUtils.putBoolean(mContext, LITTLE_WINDOW, value)
        }
    var showAppName: Boolean
        get() = SpUtils.getBoolean(mContext, SHOW_APP_NAME, true)
        set(value) {
            EdgeSpec.showAppName = value
            SpUtils.putBoolean(mContext, SHOW_APP_NAME, value)
        }
    var floatPause: Boolean
        get() = SpUtils.getBoolean(mContext, FLOAT_PAUSE, false)
        set(value) {
            EdgeSpec.floatPause = value
            SpUtils.putBoolean(mContext, FLOAT_PAUSE, value)
        }
}
