/*
 * Edits small-window settings held in AppConfig. Four switches write their checked state straight
 * back to it. Five sliders set a long-click value and the window's left, top and right margins and
 * its height. The four location values are saved as one comma-separated string. Each change
 * rewrites that string and moves a preview view to match. A Handler message hides the preview
 * again ten seconds after the last change, and onDestroy clears any pending message.
 */
package com.evlania.slide.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig

class LittleWindowSettingActivity : SlideBaseActivity() {
    /**
     * This view is the on-screen preview of the window's position; its parent must be a
     * FrameLayout, or the layout-params cast in saveAndApplyLocation fails.
     */
    private val littleWindowDelegate: View by lazy {
        findViewById(R.id.v_little_window_delegate)
    }

    private val littleWindowSwitch: CommonSettingView by lazy {
        findViewById(R.id.little_window_switch)
    }
    private val littleWindowDefaultSwitch: CommonSettingView by lazy {
        findViewById(R.id.little_window_default)
    }

    private val littleWindowAutoSwitch: CommonSettingView by lazy {
        findViewById(R.id.little_window_auto)
    }
    private val littleWindowMultiSwitch: CommonSettingView by lazy {
        findViewById(R.id.little_window_multi)
    }
    private val leftItem: CommonSlideItemView by lazy {
        findViewById(R.id.little_window_left)
    }
    private val topItem: CommonSlideItemView by lazy {
        findViewById(R.id.little_window_top)
    }
    private val rightItem: CommonSlideItemView by lazy {
        findViewById(R.id.little_window_right)
    }
    private val heightItem: CommonSlideItemView by lazy {
        findViewById(R.id.little_window_height)
    }
    private val longClickItem: CommonSlideItemView by lazy {
        findViewById(R.id.cs_little_long_click)
    }
    /**
     * The callback ignores the message contents and just hides the preview; returning true marks
     * the message as handled.
     */
    private val handler = Handler{
        littleWindowDelegate.visibility = View.INVISIBLE
        true
    }


    private fun initViews() {

    }

    private fun initSettings() {
        littleWindowSwitch.isChecked = AppConfig.littleWindow
        littleWindowDefaultSwitch.isChecked = AppConfig.littleWindowDefault
        littleWindowAutoSwitch.isChecked = AppConfig.littleWindowAuto
        littleWindowMultiSwitch.isChecked = AppConfig.littleWindowMulti
        littleWindowSwitch.setOnItemCheckedListener {
            AppConfig.littleWindow = it
        }
        littleWindowDefaultSwitch.setOnItemCheckedListener {
            AppConfig.littleWindowDefault = it
        }
        // The stored string must hold exactly four integers, e.g. "10,20,10,300" gives
        // [10,20,10,300]. Fewer values throw on the index reads below, and a non-number throws
        // NumberFormatException.
        val array = AppConfig.littleWindowLocation.split(",").map { it.toInt() }.toIntArray()
        leftItem.progress = array[0]
        topItem.progress = array[1]
        rightItem.progress = array[2]
        heightItem.progress = array[3]
        longClickItem.progress = AppConfig.littleWindowLongClick
        // All four listeners share and mutate this one array. A slider changes only its own slot,
        // so the saved string always carries the latest value of the other three.
        leftItem.setOnProgressChanged {
            littleWindowDelegate.visibility = View.VISIBLE
            array[0] = it
            saveAndApplyLocation(array)
        }
        topItem.setOnProgressChanged {
            littleWindowDelegate.visibility = View.VISIBLE
            array[1] = it
            saveAndApplyLocation(array)
        }
        rightItem.setOnProgressChanged {
            littleWindowDelegate.visibility = View.VISIBLE
            array[2] = it
            saveAndApplyLocation(array)
        }
        heightItem.setOnProgressChanged {
            littleWindowDelegate.visibility = View.VISIBLE
            array[3] = it
            saveAndApplyLocation(array)
        }
        littleWindowMultiSwitch.setOnItemCheckedListener {
            AppConfig.littleWindowMulti = it
        }
        longClickItem.setOnProgressChanged {
            AppConfig.littleWindowLongClick = it
        }
        littleWindowAutoSwitch.setOnItemCheckedListener {
            AppConfig.littleWindowAuto = it
        }
        // This positions the preview from the stored values at startup and arms the hide timer,
        // but it does not make the preview visible.
        saveAndApplyLocation(array)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_little_window_setting)
        initViews()
        initSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending messages keeps the hide callback from touching views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    private fun saveAndApplyLocation(array: IntArray) {
        // Cancelling the pending hide restarts the ten-second countdown, so the preview stays
        // visible while the user keeps dragging.
        handler.removeCallbacksAndMessages(null)
        AppConfig.littleWindowLocation =
            array.joinToString(",")
        // Reassigning the params, not only mutating them, makes the view request a new layout at
        // the new margins and height.
        littleWindowDelegate.layoutParams = (littleWindowDelegate.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = array[0]
            topMargin = array[1]
            rightMargin = array[2]
            height = array[3]
        }
        // 10000 ms is ten seconds. The message code 0 has no meaning, since the callback hides the
        // preview for any message.
        handler.sendEmptyMessageDelayed(0,10000)
    }
}
