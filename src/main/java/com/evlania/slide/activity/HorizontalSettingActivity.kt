/*
 * A full-screen settings screen with three switches. Each switch mirrors one of the AppConfig
 * flags horizontalSwitch, horizontalLeft and horizontalRight, and every toggle writes its flag at
 * once through a stateless listener object. While the screen is in the foreground, onResume tracks
 * a forced "show" event with color_slide_40, and onPause tracks the matching hide event with color
 * 0.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.WindowManager
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import unnamed.Analytics

class HorizontalSettingActivity : SlideBaseActivity() {
    private val switchSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_horizontal_switch)
    }

    private val leftSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_horizontal_left)
    }

    private val rightSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_horizontal_right)
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // Checked states are restored before listeners are registered, so restoring them triggers
        // no writes.
        switchSetting.isChecked = AppConfig.horizontalSwitch
        leftSetting.isChecked = AppConfig.horizontalLeft
        rightSetting.isChecked = AppConfig.horizontalRight
        // Function references to the objects' methods; each receives the new checked state.
        switchSetting.setOnItemCheckedListener(HorizontalSwitchListener::onChecked)
        leftSetting.setOnItemCheckedListener(HorizontalLeftListener::onChecked)
        rightSetting.setOnItemCheckedListener(HorizontalRightListener::onChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_horizontal_setting)
        setupViews()
    }

    /**
     * Pairs with onResume. Resume tracks show true and color_slide_40. Pause tracks
     * show false and color 0.
     */
    override fun onPause() {
        super.onPause()
        Analytics.track("ACTION_HORIZONTAL_SHOW", mapOf("show" to false, "force" to true))
        Analytics.track("ACTION_TOUCH_HORIZONTAL_COLOR", mapOf("color" to 0))
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("ACTION_HORIZONTAL_SHOW", mapOf("show" to true, "force" to true))
        // The color is resolved from resources on each resume and sent as a packed ARGB int.
        Analytics.track(
            "ACTION_TOUCH_HORIZONTAL_COLOR",
            mapOf("color" to resources.getColor(R.color.color_slide_40))
        )
    }

    /**
     * Holds no state; it only stores the master switch value.
     */
    private object HorizontalSwitchListener {
        fun onChecked(checked: Boolean) {
            AppConfig.horizontalSwitch = checked
        }
    }

    /**
     * Holds no state; it only stores the left-side flag.
     */
    private object HorizontalLeftListener {
        fun onChecked(checked: Boolean) {
            AppConfig.horizontalLeft = checked
        }
    }

    /**
     * Holds no state; it only stores the right-side flag.
     */
    private object HorizontalRightListener {
        fun onChecked(checked: Boolean) {
            AppConfig.horizontalRight = checked
        }
    }
}
